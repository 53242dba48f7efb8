package com.telvaria.tapresort.party.android.adapters;

import static com.telvaria.tapresort.party.android.TradePlay.dialogWith;
import static com.telvaria.tapresort.party.android.TradePlay.find;
import static com.telvaria.tapresort.party.android.TradePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.TradePlay;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoinsTradeTest {
    @Test
    public void theLevelsOffersTradeShellsForCoinsAndTooFewShellsShowTheShortfall() throws Exception {
        TapResortActivity game = TradePlay.start();
        User user = User.getInstance();
        TapResortConfig.getInstance(game).subUserCash(4200);

        // 300 coins for a 500-coin Crab Shack: the shop's Coins button opens the trade
        game.findViewById(R.id.btnShop).performClick();
        TradePlay.idle(600);
        find(R.id.shopGrid).findViewWithTag(1).performClick();
        find(R.id.visibleItemOne).performClick();
        find(R.id.CoinsButton).performClick();
        assertEquals("1000 for 10, 5500 for 50, 12000 for 100", offers());

        // 5500 coins for 50 shells with 17 shells
        find(R.id.coinVisibleItemTwo).performClick();
        assertEquals("You need 33 more shells to buy that.", ((TextView) find(R.id.NeededCoins)).getText().toString());
        dialogWith(R.id.NeededCoins).findViewById(R.id.CloseButton).performClick();
        assertEquals(17, user.getGameShells());

        // 1000 coins for 10 shells
        find(R.id.coinVisibleItemOne).performClick();
        assertNull(dialogWith(R.id.CoinGallery));
        assertEquals(1300, (int) user.getUserCash());
        assertEquals(7, user.getGameShells());
        assertEquals("1300", game.gameCoins.getText().toString());
        assertEquals("7", game.gameShells.getText().toString());
        TapResortStart.stopServer();
    }

    private static String offers() {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.coinVisibleItemOne, R.id.coinVisibleItemTwo, R.id.coinVisibleItemThree, R.id.coinVisibleItemFour}) {
            View offer = find(id);
            if (offer.getVisibility() == View.VISIBLE) {
                text.append(text.length() > 0 ? ", " : "").append(text(offer, R.id.CoinsValue)).append(" for ").append(text(offer, R.id.ShellTrade));
            }
        }
        return text.toString();
    }
}
