/*
 * Drives the back-key quit prompt. Cancel must leave the activity in place and the process alive.
 * Quit must save the resort, mark the notifications screen as not running and kill the process.
 * pressButton sends a back key, takes the latest alert dialog, clicks the given button and idles
 * the looper so the dismissal is processed before it asserts the dialog is hidden.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class QuitTest {
    @Test
    public void backAsksCancelStaysAndQuitSavesAndEnds() throws Exception {
        TapResortActivity game = TapResortStart.startGame();

        pressButton(game, DialogInterface.BUTTON_NEGATIVE);
        assertSame(game, TapResortConfig.getInstance(game).activity);
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));

        pressButton(game, DialogInterface.BUTTON_POSITIVE);
        // Quitting does not finish within one looper pass. The loop therefore idles and sleeps 100
        // ms up to 150 times, about 15 seconds, and stops as soon as the process is reported
        // killed.
        for (int step = 0; step < 150 && !ShadowProcess.wasKilled(android.os.Process.myPid()); step++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The quit save holds the tutorial's items (the splash's save held only the dock).
        assertTrue(TapResortStart.savedGame().contains("Crab Shack"));
        assertTrue(TapResortConfig.checkInstance());
        // The default is true, so this assertion passes only if the quit path actually stored
        // false under "isRunning".
        assertFalse(game.getSharedPreferences(TapjoyNotificationsList.PREFS_NAME, 0).getBoolean("isRunning", true));
        TapResortStart.stopServer();
    }

    private void pressButton(TapResortActivity game, int button) {
        // onKeyDown must return true, which shows the back key was consumed here rather than
        // handed to the default back handling.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prompt.isShowing());
    }
}
