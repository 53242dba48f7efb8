/*
 * Checks two building behaviours and two guards around dialogs and start-up. The first test builds
 * a one-level Hut from inline JSON and checks its door shift when flipped and the amount its
 * collect bubble draws. The second checks that a coin trade tapped again while the first is still
 * updating the HUD buys nothing, and that the splash forwards to a game that is already running.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.adapters.CoinsTradeView;
import com.telvaria.tapresort.party.android.beans.UserLevel;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

/** Buildings and dialogs: collect bubble, flipped door, coin trade tap guard, splash hand-off. */
@RunWith(RobolectricTestRunner.class)
public class BuildingsAndDialogsTest {
    @Test
    public void buildingShowsWhatCollectingPaysAndMirrorsItsDoorNudge() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Minimal config: a visitable Hut whose level 1 image is 100 wide with its door at x 60,
        // and an empty extraShopInfo.
        BuildingManager.getInstance(app).parseBuildingsFromJSON("{\"BuildingConfig\":{\"Hut\":{\"can_be_visited\":1,"
                + "\"extraShopInfo\":{},\"1\":{\"image\":\"0_beachhouse_l1_1\",\"image_width\":100,\"door_location_x\":60}}}}");
        Building hut = new Building(BuildingManager.getInstance(app).getBuildingWithIdentifier("Hut"), 0, 0, new Resort(app), app);

        // The unflipped x is read first, so the assertion checks only the 14 pixel shift to the
        // right that flipping adds, whatever x the Building derives from the config.
        int doorX = hut.getDoorLocation().x;
        hut.setFlipped(true);
        assertEquals(doorX + 14, hut.getDoorLocation().x);

        // In state 4 with coins on hand, onDraw writes exactly one text: 10.45 drawn as the whole
        // number 10.
        hut.setBuildingState((short) 4);
        hut.setCashOnHand(10.45);
        final ArrayList<String> drawn = new ArrayList<String>();
        // The Canvas subclass records each drawText string instead of drawing it, so the assertion
        // sees exactly what onDraw wrote.
        hut.onDraw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                drawn.add(text);
            }
        }, true);
        assertEquals("[10]", drawn.toString());
    }

    @Test
    public void secondCoinTapIsIgnoredAndSplashHandsOffToTheRunningGame() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Everything the trade touches is set up first: a resort owned, HUD views on a game screen
        // that is built but not set up, a level 1 with one offer of 500 coins for 10 shells, and
        // 20 shells to pay with.
        User.getInstance().getResortsIOwned().add(new Resort(host));
        TapResortConfig config = TapResortConfig.getInstance(host);
        config.activity = Robolectric.buildActivity(TapResortActivity.class).get();
        config.activity.gameShells = new TextView(host);
        config.activity.coinsBackground = new View(host);
        config.activity.shellsBackground = new View(host);
        UserLevel level = new UserLevel();
        level.id = 1;
        level.coinOffers = new int[][] {{500, 10}};
        UserLevelsManager.getUserLevelManager(host).userLevels.add(level);
        User.getInstance().setShellsEarned(20);

        CoinsTradeView trade = new CoinsTradeView(host);
        // The private click listener is read with Bare so the same listener can be tapped twice.
        final View.OnClickListener coinTap = (View.OnClickListener) Bare.get(trade, "coinClickListener");
        final View[] secondTap = new View[1];
        // Replacing gameCoins lets the test tap again from inside the first tap. When the trade
        // updates the coins text, setText fires the pending second tap once and clears it first,
        // so it cannot recurse.
        config.activity.gameCoins = new TextView(host) {
            @Override
            public void setText(CharSequence text, BufferType type) {
                super.setText(text, type);
                if (secondTap[0] != null) {
                    View offer = secondTap[0];
                    secondTap[0] = null;
                    coinTap.onClick(offer);
                }
            }
        };
        View offer = new View(host);
        offer.setTag("0");
        secondTap[0] = offer;
        coinTap.onClick(offer);
        // Cash of 500 is one offer's worth, so the re-entrant tap bought nothing, and the shell
        // gallery flag is true again once the first tap is done.
        assertEquals(500, (int) User.getInstance().getUserCash());
        assertTrue(config.getShellGalleryDoubleTapFlag());

        // config.activity is still set from above, so the splash takes the running-game path. It
        // starts the game screen and finishes itself, and destroying it does not kill the process.
        ActivityController<TapResortSplash> splash = Robolectric.buildActivity(TapResortSplash.class).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(TapResortActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        splash.destroy();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
