package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.store.ShopPlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.popup.ResortItemInfoPopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoPopupTest {
    @Test
    public void tappedBuildingsShowTheirInfoAndPayOutWhatTheyHold() throws Exception {
        TapResortActivity game = ShopPlay.start();
        User user = ShopPlay.config(game).currentUser;

        // the tutorial's Crab Shack: 720 visitors at 1.5 held, last collected 6 hours ago (closes at 8 h 1 min)
        ShopPlay.tap(ShopPlay.building(game, "Crab Shack"));
        assertTrue(ResortItemInfoPopup.isShowingInfoPopup());
        View info = ResortItemInfoPopup.resortItemInfoPopup.popupWindow.getContentView();
        assertEquals("Crab Shack", text(info, R.id.infoItemName));
        assertEquals(R.drawable.tr_7_star_empty, ShopPlay.image(((ImageView) info.findViewById(R.id.infoStar2)).getDrawable()));
        assertEquals(R.drawable.tr_7_star_empty, ShopPlay.image(((ImageView) info.findViewById(R.id.infoStar3)).getDrawable()));
        assertEquals("3", text(info, R.id.infoCatPoints1));
        assertEquals(R.drawable.tr_7_building_menu_restaurant_info, ShopPlay.image(info.findViewById(R.id.infoCatPoints1).getBackground()));
        assertTrue(text(info, R.id.infoClosingInCountDown), text(info, R.id.infoClosingInCountDown).matches("2h 0m \\d+s"));
        assertEquals("until closing", text(info, R.id.infoClosingInUntillClosing));
        assertEquals("1080", text(info, R.id.infoCollectAmount));

        // collecting pays once: a second tap finds nothing left
        info.findViewById(R.id.infoCollectLayout).performClick();
        info.findViewById(R.id.infoCollectLayout).performClick();
        assertEquals(4500 + 1080, (int) user.getUserCash());
        assertEquals("0", text(info, R.id.infoCollectAmount));
        assertTrue(text(info, R.id.infoClosingInCountDown).matches("8h (0m 59|1m 0)s"));

        // a decoration: its name, move and sell only
        ShopPlay.tap(ShopPlay.building(game, "Small Boulder"));
        info = ResortItemInfoPopup.resortItemInfoPopup.popupWindow.getContentView();
        assertEquals("Small Boulder", text(info, R.id.infoItemName));
        assertEquals(View.GONE, info.findViewById(R.id.infoStarsBar).getVisibility());
        assertEquals(View.GONE, info.findViewById(R.id.infoCollectLayout).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.infoSellBtn).getVisibility());
        // tapping it again closes the popup
        ShopPlay.tap(ShopPlay.building(game, "Small Boulder"));
        assertFalse(ResortItemInfoPopup.isShowingInfoPopup());
    }
}
