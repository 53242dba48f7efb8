/*
 * Runs a new player's game end to end under the HostSurface shadow, which counts the frames the
 * game loop posts. It checks the HUD's first values, then advances the main looper past the boat
 * timer and waits in real time for tourists to arrive and show.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.common.TapResortConfig;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapResortStart.HostSurface.class)
public class GameScreenTest {
    @Test
    public void theNewPlayersResortIsShownAndPlayedAndBoatsBringTourists() throws Exception {
        TapResortActivity game = TapResortStart.startGame();
        TapResortConfig config = TapResortConfig.getInstance(game);
        TextView tourists = (TextView) game.findViewById(R.id.TouristNumber);
        // A new player starts with 4500 coins, 15 shells, and level 1 at 0 of 100 XP, so the XP
        // bar has zero width.
        assertEquals("4500", game.gameCoins.getText().toString());
        assertEquals("15", game.gameShells.getText().toString());
        assertEquals("1", game.gameLevel.getText().toString());
        assertEquals("0/100", game.topBarGameXp.getText().toString());
        assertEquals(0, game.topBarGameFillXp.getLayoutParams().width);
        assertEquals("0", tourists.getText().toString());
        assertEquals("75%", ((TextView) game.findViewById(R.id.HappinessNumber)).getText().toString());
        // Only the dock is open to visit when the HUD is first filled: the "Closed" shortage.
        assertEquals("Closed", config.currResort.currentImbalance);
        assertEquals(View.VISIBLE, game.findViewById(R.id.Shortage_statImage).getVisibility());

        // The boat timer sails a game minute after the resort is loaded; the boat docks after two
        // seconds of the game loop, and the game thread hands the HUD update to the UI thread.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // The count is also compared with the HUD text, because the UI thread updates the text
        // after the resort's own count changes.
        GamePlay.await(() -> config.currResort.numberOfTourists() > 0
                && tourists.getText().toString().equals("" + config.currResort.numberOfTourists()));
        // A positive framesPosted shows the game loop drew through the host surface while the test
        // waited.
        assertTrue(TapResortStart.HostSurface.framesPosted > 0);
        assertTrue(config.currResort.numberOfTourists() > 0);
        assertEquals("" + config.currResort.numberOfTourists(), tourists.getText().toString());
        // The host takes the surface away at the end, which stops the game loop.
        config.gameView.surfaceDestroyed(config.gameView.getHolder());
        TapResortStart.stopServer();
    }
}
