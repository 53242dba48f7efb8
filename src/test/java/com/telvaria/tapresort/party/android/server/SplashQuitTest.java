/*
 * Opens the splash, presses Back and checks the quit prompt's text and its Quit button. It then
 * cancels and requires the same splash controller to still go on to TapResortActivity, so
 * cancelling must undo nothing in the start.
 */
package com.telvaria.tapresort.party.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;
import android.view.ViewGroup;

import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortSplash;
import com.telvaria.tapresort.party.android.TapResortStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashQuitTest {
    @Test
    public void backShowsTheQuitPromptAndCancelGoesOnToTheGame() throws Exception {
        ActivityController<TapResortSplash> splash = TapResortStart.launchSplash();
        // true means the splash used the Back key itself rather than passing it on.
        assertTrue(splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(quit.isShowing());
        assertEquals("Do you want to quit the game?",
                ((TextView) ((ViewGroup) shadowOf(quit).getView()).getChildAt(0)).getText().toString());
        assertEquals("Quit", quit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissal is posted, so the looper must idle before isShowing turns false.
        ShadowLooper.idleMainLooper();
        assertFalse(quit.isShowing());

        // The same controller is run on, so the prompt must not have ended the splash.
        assertEquals(TapResortActivity.class.getName(),
                TapResortStart.runSplash(splash).getComponent().getClassName());
        TapResortStart.stopServer();
    }
}
