/*
 * Changes the game state directly, without taps, and checks that the HUD follows. The steps are
 * collecting a building, adding coins, spending shells, gaining XP, and letting a building go
 * uncollected. Each step's expected value follows by arithmetic from the new player's 4500 coins
 * and 15 shells.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HudFollowsGameTest {
    @Test
    public void coinsShellsLevelAndShortageFollowTheGamesOwnChanges() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        TapResortStart.stopServer();
        TapResortConfig config = TapResortConfig.getInstance(game);

        // Collecting the crab shack lifts the "Closed" shortage and completes the first goal (2
        // shells, the new-goal badge); the lodging shortage shows with its tool tip for 3 s.
        for (Building building : config.currResort.getPurchasedBuildingOfResort()) {
            if (building.getBuildingBean().id.equals("Crab Shack")) {
                building.collectCoins();
            }
        }
        // Idling runs what collecting queued on the main looper before the HUD is read; shells go
        // 15 + 2 = 17.
        ShadowLooper.idleMainLooper();
        assertEquals("17", game.gameShells.getText().toString());
        assertEquals(View.VISIBLE, game.newGoalImage.getVisibility());
        assertEquals("Lo", config.currResort.currentImbalance);
        assertEquals(View.VISIBLE, game.findViewById(R.id.Shortage_statImage).getVisibility());
        View toolTip = game.findViewById(R.id.shortageToolTip);
        assertEquals(View.VISIBLE, toolTip.getVisibility());
        // Three seconds of looper time hide the tool tip again.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.GONE, toolTip.getVisibility());

        // Coins go 4500 + 250 = 4750, then shells 17 - 5 = 12; both HUD texts change without
        // idling.
        config.addUserCash(250);
        assertEquals("4750", game.gameCoins.getText().toString());
        config.subGameShells(5);
        assertEquals("12", game.gameShells.getText().toString());

        // 120 XP reach level 2 (100 XP): 20 of the 200 XP to level 3, bonus 500 coins and 2
        // shells, a second island to buy, and the level-up dialog.
        config.updateGameLevelXp(120);
        assertEquals("2", game.gameLevel.getText().toString());
        assertEquals("20/200", game.topBarGameXp.getText().toString());
        int fill = game.topBarGameFillXp.getLayoutParams().width;
        // 20 of 200 XP is a tenth, so the bar's width is above 0 and at most a tenth of 117 scaled
        // by widthFactorRatio, truncated.
        assertTrue(fill > 0 && fill <= (int) (117 * config.widthFactorRatio) / 10);
        // The level bonus brings 4750 + 500 = 5250 coins and 12 + 2 = 14 shells.
        assertEquals("5250", game.gameCoins.getText().toString());
        assertEquals("14", game.gameShells.getText().toString());
        assertEquals(View.VISIBLE, game.availableResorts.getVisibility());
        assertEquals("1", game.availableResorts.getText().toString());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.levelGrid));

        // Left uncollected for nine hours, the crab shack shuts: "Closed" again until collecting
        // reopens it.
        Building shack = GamePlay.building(game, "Crab Shack");
        // The last collection is set nine hours back, then computeCategoryLevels recomputes the
        // imbalance. Cash on hand is set to 10 before the second collect.
        shack.setLastCollectionTime(TapResortUtils.dateWithTimeIntervalSinceNow(-9 * 3600000L));
        config.currResort.computeCategoryLevels();
        assertEquals("Closed", config.currResort.currentImbalance);
        shack.setCashOnHand(10);
        shack.collectCoins();
        assertEquals("Lo", config.currResort.currentImbalance);
    }
}
