package com.telvaria.tapresort.party.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The game's start: Robolectric plays the Android host. It launches TapResortSplash as the launcher
 * would, lets the splash timer run by idling the main looper, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class TapResortStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(TapResortStart.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host's part that Robolectric leaves to its user: media info for the game's sounds. */
    public static void prepareHost() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void start() {
        prepareHost();
        ActivityController<TapResortSplash> splash = Robolectric.buildActivity(TapResortSplash.class).setup();
        show("Splash", splash.get());
        for (int tick = 0; tick < 20; tick++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        show("Splash after 2 s", splash.get());
    }

    static void show(String title, Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName() + text);
    }

    static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
