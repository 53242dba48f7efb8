/*
 * Opens the shop on a new game and walks its category grid, the restaurant list and the paged
 * decoration list with its subfilters, checking labels, prices, badges and button states. The
 * visible page reads as "name price" entries, and a locked item names its unlock level instead.
 * Views are found after each click, so the order of steps matters: each list is opened from the
 * grid, and the grid is returned to before the next category.
 */
package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.GamePlay.cells;
import static com.telvaria.tapresort.party.android.GamePlay.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShopListTest {
    @Test
    public void shopListsCategoriesAndPagesThroughTheirBuildings() throws Exception {
        TapResortActivity game = GamePlay.start();
        game.findViewById(R.id.btnShop).performClick();
        GamePlay.idle(600);
        GridView grid = (GridView) find(R.id.shopGrid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Six cells, one per category, each found below by its index as a tag.
        assertEquals(6, grid.getChildCount());
        // each cell shows its category's button; the "new" badge where some building was never bought
        View lodging = grid.findViewWithTag(0), restaurants = grid.findViewWithTag(1);
        assertEquals(R.drawable.tr_7_shop_cat_lodging, GamePlay.image(((ImageView) lodging.findViewById(R.id.ImageView01)).getDrawable()));
        assertNull(lodging.findViewById(R.id.BadgeImage).getBackground());
        // Lodging's badge has no background, while the restaurants carry the new badge.
        assertEquals(R.drawable.tr_category_new, GamePlay.image(restaurants.findViewById(R.id.BadgeImage).getBackground()));

        // restaurants: sorted by unlock level then name; the item of the day in shells with the premium badge
        restaurants.performClick();
        // Tiki Bar's 20 is its shell price as the item of the day. Two items fit one page, so next
        // is GONE.
        assertEquals("Crab Shack 500, Tiki Bar 20", cells());
        assertEquals(View.GONE, find(R.id.next_btn).getVisibility());
        View tikiBar = find(R.id.visibleItemTwo);
        // Tiki Bar's cell background has two layers, and the first layer of its today badge is the
        // premium art; the Crab Shack shows no today badge.
        assertEquals(2, ((LayerDrawable) tikiBar.findViewById(R.id.RelativeLayout02).getBackground()).getNumberOfLayers());
        assertEquals(R.drawable.tr_badge_s_premium, GamePlay.image(((LayerDrawable) tikiBar.findViewById(R.id.todayItem).getBackground()).getDrawable(0)));
        assertNull(find(R.id.visibleItemOne).findViewById(R.id.todayItem).getBackground());

        // back to the grid, then decorations: sorted by price, three a page, the locked one with its level
        GamePlay.back(GamePlay.dialogWith(R.id.shopGrid));
        GamePlay.idle(100);
        System.gc(); // the grid adapters of earlier openings are finalized: the subfilter buttons must survive
        System.runFinalization();
        grid.findViewWithTag(4).performClick();
        // Six decorations at three a page make two pages. On the first page previous is visible
        // but not clickable, and on the last page the same holds for next.
        assertEquals("Coral 5, Bush 50, Willow 100", cells());
        assertFalse(find(R.id.previous_btn).isClickable());
        find(R.id.next_btn).performClick();
        assertEquals("Small Boulder 150, Palm Tree 200, Tall Boulder unlocks at level 2", cells());
        assertFalse(find(R.id.next_btn).isClickable());
        find(R.id.visibleItemThree).performClick(); // locked: the tap does nothing
        // The store stays open and no move popup appears, so the tap on the locked cell had no
        // effect.
        assertEquals(View.VISIBLE, find(R.id.storeContainer).getVisibility());
        assertFalse(ResortItemMovePopup.isShowingMovePopup());
        find(R.id.previous_btn).performClick();
        assertEquals("Coral 5, Bush 50, Willow 100", cells());

        // the second subfilter (cost above 120) and its button images
        LinearLayout subfilters = (LinearLayout) find(R.id.catagoryContainer);
        assertEquals(2, subfilters.getChildCount());
        // The second subfilter lists only items costing over 120, so its page starts at Small
        // Boulder 150. Being its only page, it hides previous.
        subfilters.getChildAt(1).performClick();
        assertEquals("Small Boulder 150, Palm Tree 200, Tall Boulder unlocks at level 2", cells());
        assertEquals(View.GONE, find(R.id.previous_btn).getVisibility());
        // Selecting a subfilter swaps the tab images: the selected tab gets the specials-selected
        // art and the other the plain decorations tab.
        assertEquals(R.drawable.tr_specials_tab_selected, GamePlay.image(subfilters.getChildAt(1).getBackground()));
        assertEquals(R.drawable.tr_decorations_tab, GamePlay.image(subfilters.getChildAt(0).getBackground()));
    }
}
