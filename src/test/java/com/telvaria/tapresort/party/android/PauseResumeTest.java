/*
 * Checks that pausing and resuming the game activity credits a building with earnings for the time
 * away and restarts the boat timer. It also checks that a later periodic save carries the
 * tutorial's buildings to the test server. The activity is brought up through the splash, paused,
 * has its recorded pause time moved ten minutes back, then resumed. The save check follows only
 * after the save gate is reset and the main looper is idled.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.server.SaveGameManager;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PauseResumeTest {
    @Test
    public void timeAwayIsCreditedAndPeriodicSavesReachTheServer() throws Exception {
        ActivityController<TapResortActivity> game = TapResortStart.startActivity(TapResortStart.runSplash(TapResortStart.launchSplash()));
        TapResortConfig config = TapResortConfig.getInstance(game.get());
        Building crabShack = null;
        // The loop keeps the last match; if no purchased building has the id "Crab Shack",
        // crabShack stays null and reading its cash throws NullPointerException.
        for (Building building : config.currResort.getPurchasedBuildingOfResort()) {
            if (building.getBuildingBean().id.equals("Crab Shack")) {
                crabShack = building;
            }
        }
        double cash = crabShack.getCashOnHand();

        game.pause();
        // Pausing clears the boat timer, so resume has to set it again, as asserted below.
        assertNull(config.currResort.boatTimer);
        // Moving pauseTime back by 600000 ms makes resume see ten minutes of absence without the
        // test having to wait.
        game.get().pauseTime -= 10 * 60 * 1000; // ten minutes away
        game.resume();
        assertTrue(crabShack.getCashOnHand() > cash);
        assertNotNull(config.currResort.boatTimer);

        // Once the save interval has passed, the boat timer's next tick saves the resort the
        // tutorial filled (the splash's save held only the dock).
        SaveGameManager.getInstance(game.get()).resetEarlistSaveDate();
        // Idling three seconds of main-looper time lets the boat timer tick and start the save.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        GamePlay.await(() -> TapResortStart.savedGame().contains("Crab Shack"));
        assertTrue(TapResortStart.savedGame().contains("Crab Shack"));
        TapResortStart.stopServer();
    }
}
