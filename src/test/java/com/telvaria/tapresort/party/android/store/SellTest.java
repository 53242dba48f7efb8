package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.store.ShopPlay.dialogWith;
import static com.telvaria.tapresort.party.android.store.ShopPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SellTest {
    @Test
    public void soldBuildingsPayHalfOfAllTheyCostAndLeaveTheIsland() throws Exception {
        TapResortActivity game = ShopPlay.start();
        User user = ShopPlay.config(game).currentUser;

        // the Beach Theatre, unboxed at its second level: (700 + 2000) / 2; closing the dialog first sells nothing
        Building theatre = ShopPlay.building(game, "Beach Theatre");
        ShopPlay.tap(theatre);
        Dialog sell = openSell(theatre);
        assertEquals("Sell Beach Theatre?", text(sell.getWindow().getDecorView(), R.id.SellItemTitle));
        assertEquals("Sell Beach Theatre for", text(sell.getWindow().getDecorView(), R.id.SellText));
        assertEquals("1350?", text(sell.getWindow().getDecorView(), R.id.SellPrice));
        sell.findViewById(R.id.CloseButton).performClick();
        assertFalse(sell.isShowing());
        assertEquals(theatre, ShopPlay.building(game, "Beach Theatre"));
        sell = openSell(theatre);
        sell.findViewById(R.id.SellConfirmButton).performClick();
        assertFalse(sell.isShowing());
        assertNull(ShopPlay.building(game, "Beach Theatre"));
        assertEquals(4500 + 1350, (int) user.getUserCash());

        // a Coral bought for 5 shells: shells count at the level's coin offer (1000 coins for 10), half of 500
        ShopPlay.openCategory(game, 4);
        ShopPlay.find(R.id.visibleItemOne).performClick();
        Building coral = ResortItemMovePopup.initResortItemMovePopup(game).getBuilding();
        ResortItemMovePopup.initResortItemMovePopup(game).getContentView().findViewById(R.id.btnConfirm).performClick();
        sell = openSell(coral);
        assertEquals("250?", text(sell.getWindow().getDecorView(), R.id.SellPrice));
        sell.findViewById(R.id.SellConfirmButton).performClick();
        assertNull(ShopPlay.building(game, "Coral"));
        assertEquals(4500 + 1350 + 250, (int) user.getUserCash());
        assertEquals(17 - 5, user.getGameShells());
    }

    /** Tap, then the info popup's sell button; returns the sell dialog. */
    private static Dialog openSell(Building building) throws Exception {
        ShopPlay.tap(building);
        View info = ResortItemInfoPopup.resortItemInfoPopup.popupWindow.getContentView();
        info.findViewById(R.id.infoSellBtn).performClick();
        return dialogWith(R.id.SellConfirmButton);
    }
}
