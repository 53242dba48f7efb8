/*
 * Sends touches to the activity's window and checks how the island moves and scales. A drag pans
 * the island by the finger's travel, a release clamps it to its bounds, and a double tap toggles
 * between MAX_SCALE and MIN_SCALE. Two taps 20 pixels apart must not zoom. The timing of double
 * taps rests on real sleeps between events, and the surface is destroyed at the end to stop the
 * game loop.
 */
package com.telvaria.tapresort.party.android.graphics;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TapResortStart.HostSurface.class)
public class PanZoomTest {
    @Test
    public void fingersOnOpenWaterPanTheIslandWithinItsBoundsAndDoubleTapsZoomInAndOut() throws Exception {
        TapResortActivity game = GamePlay.startMuted();
        GameView gameView = TapResortConfig.getInstance(game).gameView;
        Resort resort = TapResortConfig.getInstance(game).currResort;
        View window = game.getWindow().getDecorView();
        // start is a copy, so it keeps the initial position while the resort moves.
        PointF start = new PointF(resort.getRelativePosition().x, resort.getRelativePosition().y);

        // the game loop moves the island by the drag; on the finger's release it stops at its
        // bounds, where 60% of the 470x320 screen still shows its far edge: 282 - 576, 192 - 324
        finger(window, MotionEvent.ACTION_DOWN, 240, 200);
        // Moving from (240,200) to (200,180) is a drag of -40, -20, which the island must follow
        // exactly.
        finger(window, MotionEvent.ACTION_MOVE, 200, 180);
        GamePlay.await(() -> resort.getRelativePosition().equals(start.x - 40, start.y - 20));
        // A drag far past the edge carries the island beyond its bounds while the finger is down;
        // the clamp applies only on release.
        finger(window, MotionEvent.ACTION_MOVE, -2800, -2800);
        GamePlay.await(() -> resort.getRelativePosition().x < -2000);
        finger(window, MotionEvent.ACTION_UP, -2800, -2800);
        // The clamp lands at (-294, -132). Per the comment above, 282 is 60% of 470 and 192 is 60%
        // of 320.
        assertEquals(new PointF(-294, -132), resort.getRelativePosition());

        doubleTap(window);
        // The first double tap must reach MAX_SCALE, and the second must return to MIN_SCALE.
        GamePlay.await(() -> resort.getScale() == gameView.MAX_SCALE);
        doubleTap(window);
        GamePlay.await(() -> resort.getScale() == gameView.MIN_SCALE);
        // two quick taps 20 pixels apart are no double tap
        Thread.sleep(150);
        finger(window, MotionEvent.ACTION_DOWN, 240, 200);
        finger(window, MotionEvent.ACTION_UP, 240, 200);
        finger(window, MotionEvent.ACTION_DOWN, 260, 200);
        finger(window, MotionEvent.ACTION_UP, 260, 200);
        // The wait gives any zoom these taps might start time to show before the scale is checked.
        Thread.sleep(300);
        // A delta of 0 requires the scale to still be exactly MIN_SCALE.
        assertEquals(gameView.MIN_SCALE, resort.getScale(), 0);
        gameView.surfaceDestroyed(gameView.getHolder());
        TapResortStart.stopServer();
    }

    /** Two taps on open water, the second down within 100 ms of the first release. */
    private static void doubleTap(View window) throws InterruptedException {
        // The pause keeps the first tap from pairing with an earlier release.
        Thread.sleep(150);
        for (int tap = 0; tap < 2; tap++) {
            finger(window, MotionEvent.ACTION_DOWN, 240, 200);
            finger(window, MotionEvent.ACTION_UP, 240, 200);
        }
    }

    private static void finger(View window, int action, float x, float y) {
        // Every event has down time and event time 0, so the event timestamps never differ between
        // taps.
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
