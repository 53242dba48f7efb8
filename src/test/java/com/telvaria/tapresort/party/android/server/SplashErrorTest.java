/*
 * Runs the splash while no server answers at the configured address. The splash must not go on to
 * the game; it shows the server error dialog instead, and Back on that dialog must kill the
 * process.
 */
package com.telvaria.tapresort.party.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SplashErrorTest {
    @Test
    public void unreachableServerShowsTheServerErrorDialogAndBackEndsTheProcess() throws Exception {
        // The address is taken from a server that really started and is then stopped, so the URL
        // is well formed but nothing answers it.
        TapResortStart.pointAt(TapResortStart.server().url());
        TapResortStart.stopServer();

        // null means the splash did not go on to the game.
        assertNull(TapResortStart.runSplash(TapResortStart.launchSplash()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Server Communication Error. Please Restart Game. ",
                ((TextView) dialog.findViewById(R.id.SellItemBody)).getText().toString());

        // ShadowProcess records the kill instead of ending the JVM, so the test can assert it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
