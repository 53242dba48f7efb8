/*
 * Starts the game once and checks the player that start produced. There must be one resort of
 * island type Island6 whose dock is the Dock building, with 4500 cash and 15 shells.
 */
package com.telvaria.tapresort.party.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewPlayerStartTest {
    @Test
    public void firstStartSeedsOneResortWithTheDockAndLevelOneCashAndShells() throws Exception {
        assertNotNull(TapResortStart.startGame());
        // The server is stopped before the checks, so they read only what the start left in the
        // User singleton.
        TapResortStart.stopServer();

        User user = User.getInstance();
        assertEquals(1, user.getResortsIOwned().size());
        Resort resort = user.getResortsIOwned().get(0);
        assertEquals("Island6", resort.islandTypeID);
        assertEquals("Dock", resort.dock.getBuildingBean().id);
        assertEquals(4500, user.cashOnHand);
        assertEquals(15, user.getGameShells());
    }
}
