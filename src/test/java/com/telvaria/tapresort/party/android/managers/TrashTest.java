/*
 * Checks how an island gathers trash and how it is cleared. The trash manager's clock is moved
 * back so that the next timer tick drops pieces, which switches the resort's imbalance to "Trash".
 * Each piece is then tapped through the game view's touch handler until the count falls to the
 * clean threshold and the imbalance returns to "Lo". New pieces are found by comparing the
 * resort's touchable objects with a snapshot taken beforehand.
 */
package com.telvaria.tapresort.party.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.view.MotionEvent;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.graphics.IGame;
import com.telvaria.tapresort.party.android.graphics.Object2D;
import com.telvaria.tapresort.party.android.touch.TouchBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrashTest {
    @Test
    public void trashPilesUpAsTheIslandsClockRunsAndTappedPiecesCleanItUp() throws Exception {
        TapResortActivity game = GamePlay.startMuted();
        TapResortConfig config = TapResortConfig.getInstance(game);
        Resort resort = config.currResort;
        // The island starts at "Lo", so the later "Trash" can only come from the pieces that are
        // added.
        assertEquals("Lo", resort.currentImbalance);
        // A copy is taken, not a reference, so later additions show up as a difference.
        List<IGame> before = new ArrayList<IGame>(resort.touchableGameObjList);

        // The trash clock set back by the first four drop intervals (600 + 900 + 1200 + 1800 s):
        // the boat timer's next tick drops four pieces, the dirty threshold, and the shortage is trash.
        resort.trashManager.lastTrashAdded -= 4501000L;
        GamePlay.idle(3000);
        List<IGame> pieces = new ArrayList<IGame>(resort.touchableGameObjList);
        // Only the objects that were not there before remain, so a size of 4 also shows that
        // nothing else touchable was added.
        pieces.removeAll(before);
        assertEquals(4, pieces.size());
        assertEquals(4, resort.trashManager.trashCount);
        assertEquals("Trash", resort.currentImbalance);

        // A tap picks a piece up; with one piece left, the clean threshold, the island is back to "Lo".
        tap(config, pieces.get(0));
        assertFalse(resort.touchableGameObjList.contains(pieces.get(0)));
        assertEquals(3, resort.trashManager.trashCount);
        // Trace: 4 pieces go to 3, still above the clean threshold, so the imbalance stays
        // "Trash"; two more taps bring it to 1 and it goes back to "Lo".
        assertEquals("Trash", resort.currentImbalance);
        tap(config, pieces.get(1));
        tap(config, pieces.get(2));
        assertEquals(1, resort.trashManager.trashCount);
        assertEquals("Lo", resort.currentImbalance);
        TapResortStart.stopServer();
    }

    /** A finger down and up on the piece, handed to the game view as its touch handler takes it. */
    private static void tap(TapResortConfig config, IGame piece) {
        Rect rect = ((Object2D) piece).getBoundingRect();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            TouchBean touch = new TouchBean();
            // obtain takes the down time, event time, action, x, y and meta state, with both times
            // and the meta state left at 0.
            touch.setMotionEvent(MotionEvent.obtain(0, 0, action, rect.centerX(), rect.centerY(), 0));
            config.gameView.onTouch(touch);
        }
    }
}
