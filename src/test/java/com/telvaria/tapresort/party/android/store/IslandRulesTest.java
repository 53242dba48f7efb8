package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.GameScreens.latest;
import static com.telvaria.tapresort.party.android.GameScreens.openMyResorts;
import static com.telvaria.tapresort.party.android.GameScreens.slot;
import static com.telvaria.tapresort.party.android.GameScreens.slots;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.GameScreens;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IslandRulesTest {
    @Test
    public void islandsInOrderEachDearerThanTheLastAndACoinShortfall() throws Exception {
        TapResortActivity game = GameScreens.startPastTutorial();
        // Level 4 allows three islands and pays 1500 coins: 6000.
        TapResortConfig.getInstance(game).updateGameLevelXp(700);
        latest().findViewById(R.id.CloseButton).performClick();
        assertEquals("2", game.availableResorts.getText().toString());

        Dialog myResorts = openMyResorts(game);
        assertEquals("tr_thumb6_1 back, available, Buy Previous Islands First, LOCKED, LOCKED, LOCKED", slots(myResorts));
        slot(myResorts, 2).performClick(); // not before the second
        assertSame(myResorts, latest());
        slot(myResorts, 1).performClick();
        latest().findViewById(R.id.NextIslandButton).performClick();
        latest().findViewById(R.id.BuyIslandButton).performClick();
        assertEquals("1000", game.gameCoins.getText().toString());
        assertEquals("1", game.availableResorts.getText().toString());

        // The third island is priced from the config's next entry: 40 shells or 15000 coins.
        myResorts = openMyResorts(game);
        slot(myResorts, 2).performClick();
        Dialog shop = latest();
        assertEquals("40", text(shop, R.id.BuyPrice));
        shop.findViewById(R.id.NextIslandButton).performClick();
        assertEquals("15000", text(shop, R.id.BuyPrice));
        shop.findViewById(R.id.BuyIslandButton).performClick();
        Dialog shortfall = latest();
        assertEquals("Not Enough Coins!", text(shortfall, R.id.TitleText));
        assertEquals("You need 14000 more coins to buy that.", text(shortfall, R.id.NeededCoins));
        assertEquals(View.VISIBLE, shortfall.findViewById(R.id.GetMoreCoins).getVisibility());
        assertEquals(View.GONE, shortfall.findViewById(R.id.GetMoreShells).getVisibility());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
