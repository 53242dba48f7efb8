package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.TradePlay.dialogWith;
import static com.telvaria.tapresort.party.android.TradePlay.find;
import static com.telvaria.tapresort.party.android.TradePlay.image;
import static com.telvaria.tapresort.party.android.TradePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.TradePlay;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ItemOfTheDayTest {
    @Test
    public void atStartTheItemOfTheDayShowsItsOfferIsBoughtLikeAShopItemAndThenTheAppOfferFollows() throws Exception {
        // a returning player: the game opens on the item of the day
        TapResortActivity game = TradePlay.restart(TradePlay.start());
        User user = User.getInstance();
        View item = dialogWith(R.id.iotdContainer).getWindow().getDecorView();
        assertEquals("Tiki Bar", text(item, R.id.ItemName));
        assertEquals("20", text(item, R.id.BuyPrice));
        assertEquals(R.drawable.tr_buy_shells_icon, image(item.findViewById(R.id.CurrencyImage).getBackground()));
        LinearLayout bonuses = (LinearLayout) item.findViewById(R.id.CatBonusLayout);
        assertEquals("4 2", ((TextView) bonuses.getChildAt(0)).getText() + " " + ((TextView) bonuses.getChildAt(1)).getText());
        assertEquals("GONE IN 23:59:59", text(item, R.id.ItemTitle));
        TradePlay.idle(2000);
        assertEquals("GONE IN 23:59:57", text(item, R.id.ItemTitle));

        // 20 shells with 17
        item.findViewById(R.id.BuyButton).performClick();
        assertEquals("You need 3 more shells to buy that", ((TextView) find(R.id.NeededCoins)).getText().toString());
        assertEquals(View.VISIBLE, find(R.id.GetMoreShells).getVisibility());
        dialogWith(R.id.NeededCoins).findViewById(R.id.CloseButton).performClick();

        // with 3 more shells it is bought and placed
        TapResortConfig.getInstance(game).addGameShells(3);
        item.findViewById(R.id.BuyButton).performClick();
        assertNull(dialogWith(R.id.iotdContainer));
        Building tikiBar = TradePlay.place(game);
        assertEquals("Tiki Bar", tikiBar.getBuildingBean().id);
        assertFalse(tikiBar.isFirstTime());
        assertEquals(0, user.getGameShells());
        assertEquals("30/100", game.topBarGameXp.getText().toString());

        // opened at the start, the item of the day hands over to the promoted app offer
        Dialog offer = dialogWith(R.id.appLayout);
        View content = offer.getWindow().getDecorView();
        assertEquals("Sunny Puzzles 10 Free", text(content, R.id.AppName) + " " + text(content, R.id.ShellsValue) + " " + text(content, R.id.PriceValue));
        assertNotNull(((BitmapDrawable) content.findViewById(R.id.appIcon).getBackground()).getBitmap());
        content.findViewById(R.id.SkipButton).performClick();
        assertFalse(offer.isShowing());
        TapResortStart.stopServer();
    }
}
