/*
 * Plays the game until a boat docks tourists, then taps two of them and checks the info popup. The
 * popup must show the tourist's name, happiness as a percentage, and a face picked by happiness
 * level, and its lei button must raise happiness by 5 up to a ceiling of 100. The surface is
 * destroyed before any tap, so the game loop stops and the tourists hold still while they are
 * tapped. mood() mirrors the data's happiness thresholds, so the face can be checked for whatever
 * happiness the first tourist arrived with.
 */
package com.telvaria.tapresort.party.android;

import static com.telvaria.tapresort.party.android.GamePlay.image;
import static com.telvaria.tapresort.party.android.GamePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.touch.TouchBean;
import com.telvaria.tapresort.party.android.tourist.Tourist;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouristPopupTest {
    @Test
    public void aTappedTouristShowsNameMoodAndLeiValueAndLeisRaiseHappinessUpTo100() throws Exception {
        TapResortActivity game = GamePlay.startMuted();
        TapResortConfig config = TapResortConfig.getInstance(game);
        // a game minute on, the boat sails; the game loop docks it with two tourists, then the
        // host takes the surface away, which stops the loop
        GamePlay.idle(61000);
        GamePlay.await(() -> config.currResort.tourists.size() >= 2);
        config.gameView.surfaceDestroyed(config.gameView.getHolder());
        Tourist first = config.currResort.tourists.get(0), second = config.currResort.tourists.get(1);
        // The content view is fetched once and reused, because both taps fill the same popup
        // views.
        View popup = config.touristInfo.popupWindow.getContentView();

        tap(first);
        assertTrue(config.touristInfo.popupWindow.isShowing());
        int happiness = first.getHappiness();
        assertEquals(first.getName(), text(popup, R.id.name));
        // Happiness is shown with a percent sign, for example 73 as "73%".
        assertEquals(happiness + "%", text(popup, R.id.lei_value));
        assertEquals(mood(happiness), image(popup.findViewById(R.id.emotion).getBackground()));
        popup.findViewById(R.id.lei_button).performClick();
        // One lei adds 5 up to the cap: 73 becomes 78, and 98 becomes 100.
        assertEquals(Math.min(happiness + 5, 100), first.getHappiness());
        assertEquals(first.getHappiness() + "%", text(popup, R.id.lei_value));

        // the other tourist, given more leis than 100% takes
        tap(second);
        assertEquals(second.getName(), text(popup, R.id.name));
        // 25 leis add 125 points, more than any happiness from 0 upward can absorb, so the value
        // must stop at exactly 100.
        for (int i = 0; i < 25; i++) {
            popup.findViewById(R.id.lei_button).performClick();
        }
        assertEquals(100, second.getHappiness());
        assertEquals("100%", text(popup, R.id.lei_value));
        // At 100 the face must be the grin, the face for 90 and above.
        assertEquals(R.drawable.tr_face_grin, image(popup.findViewById(R.id.emotion).getBackground()));
        TapResortStart.stopServer();
    }

    /** The data's happiness levels: 60 and 75 happy, 90 grinning, below 60 sad. */
    private static int mood(int happiness) {
        // For example, 89 maps to happy, 90 to grin and 59 to sad.
        return happiness >= 90 ? R.drawable.tr_face_grin : happiness >= 60 ? R.drawable.tr_face_happy : R.drawable.tr_face_sad;
    }

    private static void tap(Tourist tourist) {
        TouchBean touch = new TouchBean();
        // The tap is a single ACTION_DOWN at the tourist's absolute coordinates; no up event is
        // sent.
        touch.setMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tourist.getAbsoluteX(), tourist.getAbsoluteY(), 0));
        tourist.onTouch(touch);
    }
}
