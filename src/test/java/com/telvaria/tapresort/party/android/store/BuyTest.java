package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.store.ShopPlay.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyTest {
    @Test
    public void boughtBuildingsArePlacedAndChargedOnConfirmOnlyAndCancelPlacesNothing() throws Exception {
        TapResortActivity game = ShopPlay.start();
        User user = ShopPlay.config(game).currentUser;
        Resort resort = ShopPlay.config(game).currResort;
        ResortItemMovePopup move = ResortItemMovePopup.initResortItemMovePopup(game);
        View confirm = move.getContentView().findViewById(R.id.btnConfirm);
        assertEquals(4500, (int) user.getUserCash());
        assertEquals(17, user.getGameShells());

        // Crab Shack for 500 coins: the shop closes into move mode; Confirm places and charges it once
        ShopPlay.openCategory(game, 1);
        find(R.id.visibleItemOne).performClick();
        assertNull(ShopPlay.dialogWith(R.id.shopGrid));
        Building crabShack = move.getBuilding();
        assertEquals("Crab Shack", crabShack.getBuildingBean().id);
        assertTrue(crabShack.isMoving() && crabShack.isFirstTime());
        assertEquals(4500, (int) user.getUserCash());
        confirm.performClick();
        confirm.performClick();
        assertFalse(ResortItemMovePopup.isShowingMovePopup());
        assertFalse(crabShack.isMoving() || crabShack.isFirstTime());
        assertEquals(4000, (int) user.getUserCash());
        assertEquals("4000", ((TextView) game.findViewById(R.id.txtCoins)).getText().toString());
        assertEquals("10/100", ((TextView) game.findViewById(R.id.xpText)).getText().toString());
        assertEquals(6f, resort.categoryLevels.get("F"), 0f);

        // Coral for 5 shells lands on the Crab Shack: Confirm does nothing until it is dragged clear
        ShopPlay.openCategory(game, 4);
        find(R.id.visibleItemOne).performClick();
        Building coral = move.getBuilding();
        confirm.performClick();
        assertTrue(coral.isOverlapping() && ResortItemMovePopup.isShowingMovePopup());
        assertEquals(17, user.getGameShells());
        ShopPlay.touch(coral, 40, 0);
        confirm.performClick();
        assertFalse(coral.isFirstTime());
        assertEquals(12, user.getGameShells());
        assertEquals("12", ((TextView) game.findViewById(R.id.textShells)).getText().toString());
        assertEquals("14/100", ((TextView) game.findViewById(R.id.xpText)).getText().toString());
        assertEquals(9, resort.getPurchasedBuildingOfResort().size());

        // Willow for 100 coins, then Cancel: removed again, nothing charged
        ShopPlay.openCategory(game, 4);
        find(R.id.visibleItemThree).performClick();
        assertEquals("Willow", move.getBuilding().getBuildingBean().id);
        move.getContentView().findViewById(R.id.btnCancel).performClick();
        assertFalse(ResortItemMovePopup.isShowingMovePopup());
        assertEquals(9, resort.getPurchasedBuildingOfResort().size());
        assertEquals(4000, (int) user.getUserCash());
    }
}
