/*
 * Walks the island shop. After the player reaches level 2 and the level-up dialog is closed, the
 * test opens My Resorts, taps the second slot, and checks each island's name, price, currency
 * icon, thumbnail and page dots while paging both ways with wrap-around. It backs out to My
 * Resorts, reopens the shop, and tries a shell island it cannot afford: the shortfall dialog must
 * leave shells and owned resorts unchanged. It then buys the coin island and checks coins, XP,
 * owned resorts and the current resort, and that both dialogs close.
 */
package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.GamePlay.art;
import static com.telvaria.tapresort.party.android.GamePlay.latest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvailableIslandsTest {
    @Test
    public void browseThePricesFromTheIslandConfigThenBuyWithEnoughCurrency() throws Exception {
        TapResortActivity game = GamePlay.start();
        TapResortConfig config = TapResortConfig.getInstance(game);
        // User.getInstance() is a singleton, so user reflects every purchase the game makes below.
        User user = User.getInstance();
        // home is kept to prove later that buying appends a resort instead of replacing the first.
        Resort home = config.currResort;
        // Level 2 allows a second island and pays 500 coins and 2 shells: 5000 coins, 19 shells.
        config.updateGameLevelXp(100);
        // The level-up raises a dialog; it is closed here so latest() later returns the shop and
        // not it.
        latest().findViewById(R.id.CloseButton).performClick();
        Dialog myResorts = GamePlay.openMyResorts(game);
        // Slot 1 is the first slot for sale and opens the buy dialog.
        GamePlay.slot(myResorts, 1).performClick();
        Dialog shop = latest();

        // Shop order Island6, Island7: Sunny Cove in shells, Palm Atoll in coins; next and
        // previous wrap around.
        assertIsland(shop, "Sunny Cove", "20", "tr_buy_shells_icon", "tr_thumb6_1", 0);
        // Index 1 of 2: the dot at child 2 fills and the one at child 0 empties.
        shop.findViewById(R.id.NextIslandButton).performClick();
        assertIsland(shop, "Palm Atoll", "5000", "tr_7_small_coin_icon", "tr_thumb7_1", 1);
        shop.findViewById(R.id.NextIslandButton).performClick();
        assertIsland(shop, "Sunny Cove", "20", "tr_buy_shells_icon", "tr_thumb6_1", 0);
        shop.findViewById(R.id.PreviousIslandButton).performClick();
        assertIsland(shop, "Palm Atoll", "5000", "tr_7_small_coin_icon", "tr_thumb7_1", 1);
        // After this last Previous the pager stands on Palm Atoll's neighbour, Sunny Cove, again.
        shop.findViewById(R.id.PreviousIslandButton).performClick();

        // Back closes the buy dialog over My Resorts, which stays to choose again.
        shop.findViewById(R.id.IslandBackButton).performClick();
        assertFalse(shop.isShowing());
        // Only the buy dialog closes; My Resorts stays showing, so its slot can be tapped again.
        assertTrue(myResorts.isShowing());
        GamePlay.slot(myResorts, 1).performClick();
        shop = latest();

        // 19 shells for a 20-shell island: the shortfall, and the way on to more shells.
        shop.findViewById(R.id.BuyIslandButton).performClick();
        Dialog shortfall = latest();
        // assertNotSame shows the shortfall is a separate dialog shown over the shop.
        assertNotSame(shop, shortfall);
        assertEquals("Not Enough Shells!", text(shortfall, R.id.TitleText));
        assertEquals("You need 1 more shells to buy that.", text(shortfall, R.id.NeededCoins));
        assertEquals(View.VISIBLE, shortfall.findViewById(R.id.GetMoreShells).getVisibility());
        shortfall.findViewById(R.id.CloseButton).performClick();
        assertFalse(shortfall.isShowing());
        // Closing the shortfall charges nothing and adds no resort, and the buy button stays
        // enabled for another try.
        assertEquals(19, user.getGameShells());
        assertEquals(1, user.getResortsIOwned().size());
        assertTrue(shop.findViewById(R.id.BuyIslandButton).isEnabled());

        // 5000 coins for Palm Atoll: bought, played, 50 XP.
        shop.findViewById(R.id.NextIslandButton).performClick();
        shop.findViewById(R.id.BuyIslandButton).performClick();
        assertEquals(0, (int) user.getUserCash());
        assertEquals("0", game.gameCoins.getText().toString());
        // Buying the island gives 50 XP; at level 2 the bar reads 50 of 200.
        assertEquals(50, user.getCurrentXP());
        assertEquals("50/200", game.topBarGameXp.getText().toString());
        assertEquals(2, user.getResortsIOwned().size());
        assertSame(home, user.getResortsIOwned().get(0));
        // The new resort is appended at index 1 and becomes config.currResort, so the game
        // switches to it.
        assertSame(config.currResort, user.getResortsIOwned().get(1));
        assertEquals("Island7", config.currResort.islandTypeID);
        // With no island left to buy at level 2, the availableResorts counter is hidden.
        assertEquals(View.GONE, game.availableResorts.getVisibility());
        assertFalse(shop.isShowing());
        assertFalse(myResorts.isShowing());
    }

    /**
     * Asserts that the shop shows the given island; dot is its index, 0 or 1. The dots container
     * holds dot, spacer, dot, spacer, so the filled dot is child 2 * dot and the empty one is
     * child 2 - 2 * dot: for dot 1, child 2 fills and child 0 is empty.
     */
    private static void assertIsland(Dialog shop, String name, String price, String currency, String image, int dot) {
        assertEquals(name, text(shop, R.id.IslandName));
        assertEquals(price, text(shop, R.id.BuyPrice));
        assertEquals(currency, art(shop.findViewById(R.id.CurrencyImage)));
        assertEquals(image, art(shop.findViewById(R.id.IslandImage)));
        ViewGroup dots = (ViewGroup) shop.findViewById(R.id.smallDotsContainer);
        assertEquals(4, dots.getChildCount()); // a dot and a spacer per island
        assertEquals("tr_select_arrow_nav_fill", art(dots.getChildAt(2 * dot)));
        assertEquals("tr_select_arrow_nav", art(dots.getChildAt(2 - 2 * dot)));
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
