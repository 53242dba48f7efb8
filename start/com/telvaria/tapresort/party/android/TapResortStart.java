/*
 * Runs the whole game under Robolectric against a local game server and gives the store tests the
 * same steps for starting a game. The path is launchSplash (host setup, preferences and the splash
 * activity), then runSplash (idling until a hand-off or a dialog), then startActivity (the game
 * activity and its surface). The server and its saved-games folder are static and shared by every
 * test in the JVM until stopServer clears them. HostSurface replaces each SurfaceView's holder so
 * the game loop gets a canvas paced in real time.
 */
package com.telvaria.tapresort.party.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.MarketBillingService;
import com.telvaria.tapresort.party.android.common.utils.TapResortUtils;
import com.telvaria.tapresort.party.android.graphics.GameView;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants;

import gameserver.GameServerStandIn;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The game's start: Robolectric plays the Android host. It starts the game-server stand-in
 * (stubs/gameserver), points the app's preferences at it, launches TapResortSplash as the launcher
 * would, lets the splash timer run by idling the main looper while its loading thread talks to the
 * stand-in, starts the activity the splash hands off to, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapResortStart.HostSurface.class)
public class TapResortStart {
    /**
     * Created lazily by server() and dropped by stopServer(); null means none is running.
     */
    private static GameServerStandIn server;
    /**
     * The folder the running server saves games in. stopServer leaves it set, so savedGame still
     * reads the last game until server() makes a new folder.
     */
    static File savedGames;
    /** The store app's billing service stand-in (stubs/) the host hands to BillingService. */
    public static MarketBillingService billing;

    public static void main(String[] args) {
        // Runs the start test with JUnit, prints each failure's trace, and exits with 1 on any
        // failure and 0 otherwise.
        Result result = JUnitCore.runClasses(TapResortStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The host's part that Robolectric leaves to its user: media info for the game's sounds, and
     * the store app's billing service, bound when the app asks for it.
     */
    public static void prepareHost() {
        // Ten minutes per sound: each time a looping player (the background music) wraps,
        // ShadowMediaPlayer queues its next event twice, so a short sound doubles its events every
        // loop and a long splash run never returns from idling.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        // A new billing object is made on each call, so the field holds the one bound for the
        // latest launch.
        billing = new MarketBillingService(RuntimeEnvironment.getApplication());
        // Every bindService for this action and package gets the billing object, as if the store
        // app were installed.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(InAppBillingConstants.MARKET_BILLING_SERVICE_ACTION).setPackage(InAppBillingConstants.MARKET_PACKAGE_NAME),
                new ComponentName(InAppBillingConstants.MARKET_PACKAGE_NAME, MarketBillingService.class.getName()), billing);
    }

    /** Starts the stand-in on a fresh store folder unless it runs, and returns it. */
    public static GameServerStandIn server() throws Exception {
        if (server == null) {
            // A fresh temp folder per server, so the saves of an earlier, stopped server are not
            // seen.
            savedGames = Files.createTempDirectory("saved-games").toFile();
            server = new GameServerStandIn(new File("stubs/gameserver/data"), savedGames);
        }
        return server;
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            // Clearing the field lets the next server() start anew.
            server = null;
        }
    }

    /** Points SaveGameManager's web root and ResourceManager's image root at root. */
    public static void pointAt(String root) {
        TapResortUtils utils = TapResortUtils.getInstance(RuntimeEnvironment.getApplication());
        // Both roots are read from preferences, so this must run before the splash loads.
        utils.setStringValuesToPreferences("webRoot", root);
        utils.setStringValuesToPreferences("imageRoot", root + "/images/");
    }

    /** Launches the splash; unless a test pointed the app elsewhere, at the stand-in. */
    public static ActivityController<TapResortSplash> launchSplash() throws Exception {
        prepareHost();
        // Only an unset webRoot is filled, so a test that called pointAt first keeps its own root.
        if (TapResortUtils.getInstance(RuntimeEnvironment.getApplication()).getStringValuesFromPreference("webRoot", null) == null) {
            pointAt(server().url());
        }
        // setup() takes the splash through create, start and resume, which starts its loading.
        return Robolectric.buildActivity(TapResortSplash.class).setup();
    }

    /**
     * Idles the main looper in 100 ms steps (the loading thread is real, so it sleeps between
     * steps) until the splash starts its next activity, which is returned, or shows a dialog
     * (null).
     */
    public static Intent runSplash(ActivityController<TapResortSplash> splash) throws InterruptedException {
        // The dialog shown before the run is remembered, so only a new one ends the wait.
        Dialog before = ShadowDialog.getLatestDialog();
        // A two-minute wall-clock limit (120000 ms), since the loading thread runs in real time.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // The started intent is checked first, so a hand-off in the same step wins over a
            // dialog.
            Intent next = shadowOf(splash.get()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != before && dialog.isShowing()) {
                return null;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the splash neither ended nor showed a dialog");
    }

    /** The new-player start: stand-in, splash, and the game activity the splash hands off to. */
    public static TapResortActivity startGame() throws Exception {
        // Points at the server even when preferences already name a root, which launchSplash then
        // keeps.
        pointAt(server().url());
        Intent intent = runSplash(launchSplash());
        if (intent == null) {
            throw new AssertionError("the splash stopped on a dialog");
        }
        return startActivity(intent).get();
    }

    /**
     * Starts the game activity from the splash's intent as the host does, then creates the game
     * view's surface (Robolectric fires no SurfaceView callbacks), which starts the game loop.
     */
    public static ActivityController<TapResortActivity> startActivity(Intent intent) {
        ActivityController<TapResortActivity> game = Robolectric.buildActivity(TapResortActivity.class, intent).setup();
        GameView gameView = (GameView) game.get().findViewById(R.id.gameView);
        gameView.surfaceCreated(gameView.getHolder());
        // Idling runs what the activity and the surface callback posted to the main looper.
        ShadowLooper.idleMainLooper();
        return game;
    }

    /** The game the stand-in keeps for this device (the start's device id), "" before any save. */
    public static String savedGame() throws Exception {
        File[] games = savedGames.listFiles();
        // Only the first file is read. server() must have run so that savedGames is set.
        return games.length == 0 ? "" : new String(Files.readAllBytes(games[0].toPath()), "UTF-8");
    }

    /**
     * The host's surface: one canvas for every frame the game loop locks (Robolectric's holder
     * gives none), handed out at the display's pace of 60 frames a second of real time, counting
     * the frames posted. The canvas has no pixels behind it: Robolectric records the draws, and art
     * drawn off the screen is let be, as a display clips it. The looper's clock is left to the
     * start and the tests, which idle it.
     */
    @Implements(SurfaceView.class)
    public static class HostSurface extends ShadowSurfaceView {
        /**
         * 1000000000 / 60 = 16666666 ns per frame, rounded down.
         */
        private static final long FRAME_NANOS = 1000000000L / 60;
        /**
         * Written on the game loop's thread and read from others, hence volatile.
         */
        public static volatile int framesPosted;
        private final Canvas canvas = new Canvas();
        /**
         * Deadline of the next frame in System.nanoTime units. It starts at 0, so the first lock
         * returns at once.
         */
        private long nextFrame;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas(Rect dirty) {
                // Nanoseconds until the deadline. Zero or less means the loop is late and gets the
                // canvas at once.
                long wait = nextFrame - System.nanoTime();
                if (wait > 0) {
                    LockSupport.parkNanos(wait);
                }
                // A late loop paces from now, not from the missed deadline. Locking 5 ms after a
                // deadline t sets the next one to t + 5 ms + 16.67 ms, so there is no burst of
                // quick frames to catch up.
                nextFrame = Math.max(nextFrame, System.nanoTime()) + FRAME_NANOS;
                // what the last frame drew is cleared, as a display does
                shadowOf(canvas).resetCanvasHistory();
                return canvas;
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                // Only counted; the posted canvas is not read.
                framesPosted++;
            }
        };

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            // Every caller of this view's getHolder gets the same holder, and so the same canvas.
            return holder;
        }
    }

    @Test
    public void start() throws Exception {
        // Nothing is asserted; the run prints each screen, and failures surface as exceptions.
        ActivityController<TapResortSplash> splash = launchSplash();
        show("Splash", splash.get().getWindow().getDecorView(), splash.get());
        Intent next = runSplash(splash);
        show("Splash at its end", splash.get().getWindow().getDecorView(), splash.get());
        if (next == null) {
            // With no hand-off, the latest dialog is the one runSplash stopped on.
            show("Dialog", ShadowDialog.getLatestDialog().getWindow().getDecorView(), splash.get());
        } else {
            TapResortActivity game = startActivity(next).get();
            System.out.println("== Game: " + game.getClass().getSimpleName() + "\n   coins " + game.gameCoins.getText()
                    + ", shells " + game.gameShells.getText() + ", level " + game.gameLevel.getText() + ", XP "
                    + game.topBarGameXp.getText() + ", tourists " + ((TextView) game.findViewById(R.id.TouristNumber)).getText()
                    + ", happiness " + ((TextView) game.findViewById(R.id.HappinessNumber)).getText());
            // Only dialogs still showing are printed.
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing()) {
                    show("Dialog over the game", dialog.getWindow().getDecorView(), game);
                }
            }
            // The host destroys the surface when the run ends, which stops the game loop.
            GameView gameView = (GameView) game.findViewById(R.id.gameView);
            gameView.surfaceDestroyed(gameView.getHolder());
        }
        // Stops the server so a later run in this JVM starts on a new folder.
        stopServer();
    }

    static void show(String title, View root, Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName() + text);
    }

    static void collect(View view, StringBuilder text) {
        // An invisible view hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped. Buttons are TextViews, so their labels are printed too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so the text follows layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
