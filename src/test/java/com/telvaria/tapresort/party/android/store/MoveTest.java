/*
 * Checks moving placed buildings. Each one is opened through its info popup's move button, dragged
 * with GamePlay.touch, sometimes rotated, and then either confirmed, which keeps the new place, or
 * cancelled, which restores its position and flip. An overlap makes Confirm do nothing, and a
 * cancelled move of an untouched building also survives a save and restart. The move popup's
 * content view is fetched once and shared by every step.
 */
package com.telvaria.tapresort.party.android.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.graphics.GameView;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveTest {
    @Test
    public void movedBuildingsKeepTheirNewPlaceOnConfirmAndGoBackOnCancel() throws Exception {
        TapResortActivity game = GamePlay.start();
        // The island's drawing is not part of moving: the host takes the surface away, which stops
        // the game loop so it does not hold the resort's lists while the test drags buildings.
        GameView gameView = (GameView) game.findViewById(R.id.gameView);
        gameView.surfaceDestroyed(gameView.getHolder());
        View move = ResortItemMovePopup.initResortItemMovePopup(game).getContentView();

        // Beach House (flipped by the tutorial): onto the Beach Theatre, where Confirm does nothing, then clear of it
        Building beachHouse = GamePlay.building(game, "Beach House");
        // Copied into a new Rect, so the saved values stay fixed however the building's rectangle
        // changes later.
        Rect before = new Rect(beachHouse.getBoundingRectangle());
        openMove(beachHouse);
        assertEquals(View.VISIBLE, move.findViewById(R.id.MoveUpArrow).getVisibility());
        assertEquals(View.GONE, move.findViewById(R.id.moveArrowDown).getVisibility());
        // 40 to the left lands on the Beach Theatre, so Confirm leaves the house moving.
        GamePlay.touch(beachHouse, -40, 0);
        move.findViewById(R.id.btnConfirm).performClick();
        assertTrue(beachHouse.isOverlapping() && beachHouse.isMoving());
        // Then 70 to the right: 30 right of the start, clear of the theatre.
        GamePlay.touch(beachHouse, 70, 0);
        // Rotating undoes the tutorial's flip before Confirm, so the house ends unflipped.
        move.findViewById(R.id.btnRotate).performClick();
        move.findViewById(R.id.btnConfirm).performClick();
        assertFalse(beachHouse.isMoving() || ResortItemMovePopup.isShowingMovePopup());
        assertFalse(beachHouse.isFlipped());
        // -40 + 70 = 30 along x.
        assertEquals(before.left + 30, beachHouse.getBoundingRectangle().left);

        // Crab Shack: 30 down and confirmed
        Building crabShack = GamePlay.building(game, "Crab Shack");
        int top = crabShack.getBoundingRectangle().top;
        openMove(crabShack);
        GamePlay.touch(crabShack, 0, 30);
        move.findViewById(R.id.btnConfirm).performClick();
        assertEquals(top + 30, crabShack.getBoundingRectangle().top);

        // Beach House again: dragged and rotated, then Cancel puts it back as it was
        Rect placed = new Rect(beachHouse.getBoundingRectangle());
        openMove(beachHouse);
        GamePlay.touch(beachHouse, 0, 40);
        move.findViewById(R.id.btnRotate).performClick();
        assertTrue(beachHouse.isFlipped());
        // Cancel reverts both the 40-unit drag and the rotation.
        move.findViewById(R.id.btnCancel).performClick();
        assertFalse(beachHouse.isMoving() || beachHouse.isFlipped() || ResortItemMovePopup.isShowingMovePopup());
        assertEquals(placed, beachHouse.getBoundingRectangle());

        // Small Boulder, where the tutorial placed it: Move then Cancel, and a save and restart,
        // leave it where it stands.
        Building boulder = GamePlay.building(game, "Small Boulder");
        Rect stands = new Rect(boulder.getBoundingRectangle());
        openMove(boulder);
        move.findViewById(R.id.btnCancel).performClick();
        assertEquals(stands, boulder.getBoundingRectangle());
        // The boulder found in the reloaded game has the same rectangle, so the cancelled move
        // changed nothing that was saved.
        assertEquals(stands, GamePlay.building(GamePlay.restart(game), "Small Boulder").getBoundingRectangle());
    }

    /** Tap, then the info popup's move button. */
    private static void openMove(Building building) throws Exception {
        GamePlay.tap(building);
        ResortItemInfoPopup.resortItemInfoPopup.popupWindow.getContentView().findViewById(R.id.infoMoveBtn).performClick();
        // Checked here so every caller starts from the same state: info popup closed, move popup
        // up, building moving.
        assertFalse(ResortItemInfoPopup.isShowingInfoPopup());
        assertTrue(ResortItemMovePopup.isShowingMovePopup() && building.isMoving());
    }
}
