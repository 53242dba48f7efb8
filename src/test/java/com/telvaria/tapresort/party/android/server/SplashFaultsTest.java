/*
 * Covers two ways the splash can stop. Back opens a quit prompt, Back on the prompt only closes
 * it, and its positive button kills the process. Game data copied into a temporary directory with
 * the Dock building renamed makes a new player's start fail with a parsing error and the server
 * error dialog. That second case runs its own server over the edited copy and stops it itself.
 */
package com.telvaria.tapresort.party.android.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortSplash;
import com.telvaria.tapresort.party.android.TapResortStart;

import gameserver.GameServerStandIn;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SplashFaultsTest {
    /**
     * One key-down event is shared by every Back press in this class.
     */
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    @Test
    public void backOnTheQuitPromptClosesItAndQuitEndsTheProcess() throws Exception {
        // The splash is pointed away from any server started here; only the quit prompt is
        // exercised.
        TapResortStart.pointAt("http://127.0.0.1:1");
        ActivityController<TapResortSplash> splash = TapResortStart.launchSplash();
        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Back here closes the prompt without killing the process.
        prompt.dispatchKeyEvent(BACK);
        assertFalse(prompt.isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        splash.get().onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
        // A second Back opens a new prompt, and its positive button is the quit; the looper must
        // idle before the kill is recorded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void dataWithoutTheDockStopsTheNewPlayerOnTheErrorDialog() throws Exception {
        // The stub data is copied so the edit below never touches the shared files.
        Path from = Paths.get("stubs/gameserver/data");
        Path data = Files.createTempDirectory("no-dock");
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk yields the root first and each directory before its contents, so target
            // directories exist before their files are copied. The root maps onto the empty
            // temporary directory, which REPLACE_EXISTING lets the copy replace instead of
            // failing.
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path buildings = data.resolve("buildings.json");
        // Every "Dock": key becomes "Pier":, so the data holds no Dock building, which a new
        // player's resort needs.
        Files.writeString(buildings, Files.readString(buildings).replace("\"Dock\":", "\"Pier\":"));
        // A separate server over the edited data, with an empty temporary store directory, and
        // stopped here and not through TapResortStart.
        GameServerStandIn server = new GameServerStandIn(data.toFile(), Files.createTempDirectory("store").toFile());
        TapResortStart.pointAt(server.url());

        assertNull(TapResortStart.runSplash(TapResortStart.launchSplash()));
        server.stop();
        // The parsing flag tells this failure apart from an unreachable server, since both show
        // the same dialog text.
        assertTrue(TapResortSplash.isParsingErrorOccured());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Server Communication Error. Please Restart Game. ",
                ((TextView) dialog.findViewById(R.id.SellItemBody)).getText().toString());
    }
}
