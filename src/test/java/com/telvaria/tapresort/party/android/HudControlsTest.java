/*
 * Opens each HUD control's screen in turn and checks the double-tap flag that keeps a second
 * control from opening another screen while one is shown. open taps a control and checks that the
 * newest dialog is showing, holds the expected view and has cleared the flag. close presses its
 * close button and checks that the flag is set again. The sound button is then toggled twice, with
 * the preference checked each time.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.store.TapResortOnBuyListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HudControlsTest {
    private TapResortActivity game;

    @Test
    public void eachControlOpensItsScreenOnceAndSoundTogglesAndPersists() throws Exception {
        game = TapResortStart.startGame();
        TapResortStart.stopServer();
        TapResortConfig config = TapResortConfig.getInstance(game);

        Dialog shop = open(R.id.btnShop, R.id.shopGrid);
        assertTrue(game.storeManager.getOnBuyListener() instanceof TapResortOnBuyListener);
        // While a screen is shown, a second control opens nothing.
        game.findViewById(R.id.btnSettings).performClick();
        // The latest dialog is still the shop, so the settings tap opened nothing.
        assertSame(shop, ShadowDialog.getLatestDialog());
        close(shop);

        close(open(R.id.btnSettings, R.id.ReplayTautorial));
        // The island window and the new-goal badge both open a screen recognised by GoalNumber.
        close(open(R.id.IslandWindow, R.id.GoalNumber));
        close(open(R.id.NewGoalImage, R.id.GoalNumber));
        close(open(R.id.btnMyResorts, R.id.resortGrid));
        assertNotNull(game.resort);
        close(open(R.id.btnItemOfTheDay, R.id.ItemName));

        TapResortUtils utils = TapResortUtils.getInstance(game);
        game.findViewById(R.id.btnSound).performClick();
        // Each read uses the opposite default, so the assertion fails unless the toggle wrote the
        // preference: 1 to 0 on the first tap, back to 1 on the second.
        assertEquals(0, utils.getIntegerValuesFromPreference("isMute", 1));
        game.findViewById(R.id.btnSound).performClick();
        assertEquals(1, utils.getIntegerValuesFromPreference("isMute", 0));
        // The sound toggles leave the flag set after the last screen was closed.
        assertTrue(config.getDoubleTapFlag());
    }

    private Dialog open(int control, int viewOfScreen) {
        game.findViewById(control).performClick();
        Dialog screen = ShadowDialog.getLatestDialog();
        assertTrue(screen.isShowing());
        assertNotNull(screen.findViewById(viewOfScreen));
        assertFalse(TapResortConfig.getInstance(game).getDoubleTapFlag());
        return screen;
    }

    private void close(Dialog screen) {
        screen.findViewById(R.id.CloseButton).performClick();
        assertFalse(screen.isShowing());
        assertTrue(TapResortConfig.getInstance(game).getDoubleTapFlag());
    }
}
