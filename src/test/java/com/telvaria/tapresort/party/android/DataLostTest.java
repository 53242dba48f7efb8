/*
 * Checks the recovery when the game screen starts with no game loaded. The screen finishes, stores
 * onPauseDataLost as 1 and restarts the splash; the splash then clears that flag to 0 and leads to
 * a new game screen that becomes config.activity.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataLostTest {
    @Test
    public void aGameScreenWithoutItsGameRestartsTheSplashWhichReloads() throws Exception {
        // Built straight away without the splash, so nothing has been loaded.
        TapResortActivity lost = Robolectric.buildActivity(TapResortActivity.class).setup().get();
        assertTrue(lost.isFinishing());
        TapResortUtils utils = TapResortUtils.getInstance(lost);
        assertEquals(1, utils.getIntegerValuesFromPreference("onPauseDataLost", 0));
        Intent restart = shadowOf(lost).getNextStartedActivity();
        assertEquals(TapResortSplash.class.getName(), restart.getComponent().getClassName());

        // The defaults given to the preference reads differ from the expected values (0 against 1,
        // then 1 against 0), so each assertion proves the flag was actually written.
        ActivityController<TapResortSplash> splash = TapResortStart.launchSplash();
        assertNull(splash.get().findViewById(R.id.RelativeLayout01)); // the reloading layout
        assertEquals(0, utils.getIntegerValuesFromPreference("onPauseDataLost", 1));
        TapResortActivity game = TapResortStart.startActivity(TapResortStart.runSplash(splash)).get();
        TapResortStart.stopServer();
        assertSame(game, TapResortConfig.getInstance(game).activity);
    }
}
