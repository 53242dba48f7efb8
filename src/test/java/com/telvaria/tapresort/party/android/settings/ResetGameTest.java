/*
 * Follows a full reset. The game is saved, the reset prompt is cancelled once and then confirmed,
 * and the settings dialog closes, leaving a success dialog. Back on that dialog finishes the
 * activity, which the test then destroys by hand. A new start must then be a new player's: run
 * number 1, 15 shells and the tutorial showing.
 */
package com.telvaria.tapresort.party.android.settings;

import static com.telvaria.tapresort.party.android.GamePlay.back;
import static com.telvaria.tapresort.party.android.GamePlay.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.server.SaveGameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResetGameTest {
    @Test
    public void resetAsksDeletesTheSavedGameAndTheNextStartIsANewPlayers() throws Exception {
        TapResortActivity game = GamePlay.start();
        // Saves first, so the server holds a game for the reset to delete.
        SaveGameManager.getInstance(game).saveNeededNow();
        // The server holds this player's game: 15 shells plus 2 for the first goal.
        assertEquals(17, User.getInstance().getGameShells());

        game.findViewById(R.id.btnSettings).performClick();
        Dialog settings = latest();
        settings.findViewById(R.id.ResetButton).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        // Cancel leaves the game as it is and Reset asks again.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing());
        assertTrue(settings.isShowing());
        settings.findViewById(R.id.ResetButton).performClick();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming closes the settings dialog as well.
        assertFalse(settings.isShowing());
        Dialog result = latest();
        assertEquals("Reset Complete", ((TextView) result.findViewById(R.id.bodyTitle)).getText().toString());
        assertEquals("Your game has successfully been reset!", ((TextView) result.findViewById(R.id.Text1)).getText().toString());
        back(result);
        assertTrue(game.isFinishing());
        // The host takes the finished screen down, its windows with it.
        result.dismiss();
        // Robolectric does not destroy an activity just because it is finishing, so onDestroy is
        // called directly before the next start.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(game);

        game = TapResortStart.startGame();
        // Run number 1, the starting 15 shells without the goal bonus and the visible tutorial all
        // show that the start saw no saved game.
        assertEquals(1, SaveGameManager.getInstance(game).getRunNumber());
        assertEquals(15, User.getInstance().getGameShells());
        assertTrue(latest().findViewById(R.id.TutorialListener).isShown());
    }
}
