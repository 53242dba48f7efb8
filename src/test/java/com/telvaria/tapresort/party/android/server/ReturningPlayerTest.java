/*
 * Checks that a saved game comes back after the process is restarted. It changes the new player's
 * state, snapshots it as a string, saves it, then calls every manager's onDestroy and runs a new
 * splash. The restored User must give the same snapshot. The snapshot covers each island type, the
 * ids of its purchased buildings, cash, shells and XP.
 */
package com.telvaria.tapresort.party.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;


import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.managers.BuildingCategoryManager;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.managers.FileDownloadQueue;
import com.telvaria.tapresort.party.android.managers.GameplayManager;
import com.telvaria.tapresort.party.android.managers.IAPConfigManager;
import com.telvaria.tapresort.party.android.managers.IotdManager;
import com.telvaria.tapresort.party.android.managers.IslandManager;
import com.telvaria.tapresort.party.android.managers.PatronManager;
import com.telvaria.tapresort.party.android.managers.ShopManager;
import com.telvaria.tapresort.party.android.managers.UserLevelsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReturningPlayerTest {
    @Test
    public void nextStartRestoresTheSavedIslandBuildingsCashShellsAndXp() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        User user = User.getInstance();
        Resort resort = user.getResortsIOwned().get(0);
        // Placing a Massage Pavilion at 30, 30 on the first resort makes the saved island differ
        // from a new player's.
        resort.addChild(new Building(BuildingManager.getInstance(game).getBuildingWithIdentifier("Massage Pavilion"), 30f, 30f, resort, game));
        user.addUserCash(250);
        user.setGameLevelXp(40);
        user.addEarnedShells(3);
        user.setGameShells();
        // The snapshot is taken before saving and is compared with the state that is restored
        // after the restart.
        String saved = state(user);
        // Runs before the teardown, so the restart can only bring back what this call stored.
        SaveGameManager.getInstance(game).saveNeededNow();

        // The process ends: the game's own teardown, then a fresh splash against the same stand-in.
        TapResortConfig.getInstance(game).onDestroy();
        BuildingManager.onDestroy();
        BuildingCategoryManager.onDestroy();
        GameplayManager.onDestroy();
        IslandManager.onDestroy();
        UserLevelsManager.onDestroy();
        PatronManager.onDestroy();
        ShopManager.onDestroy();
        IAPConfigManager.onDestroy();
        IotdManager.onDestroy();
        FileDownloadQueue.onDestroy();
        assertNotNull(TapResortStart.runSplash(TapResortStart.launchSplash()));
        TapResortStart.stopServer();

        assertEquals(saved, state(User.getInstance()));
    }

    /**
     * The result looks like "[Island6, Dock, ...] cash N shells N xp N". Buildings follow the
     * order getPurchasedBuildingOfResort returns, so a change in that order also breaks the
     * comparison.
     */
    private static String state(User user) {
        List<String> buildings = new ArrayList<>();
        for (Resort resort : user.getResortsIOwned()) {
            buildings.add(resort.islandTypeID);
            for (Building building : resort.getPurchasedBuildingOfResort()) {
                buildings.add(building.getBuildingBean().id);
            }
        }
        return buildings + " cash " + user.cashOnHand + " shells " + user.getGameShells() + " xp " + user.getGameLevelXp();
    }
}
