/*
 * Fills the level-1 attraction limit, then lowers coins, and checks the ways the shop refuses a
 * purchase. An attraction over the limit opens the limit screen. Too few coins or shells opens a
 * not-enough screen, each with its button on to the coin or shell gallery. Decorations are checked
 * to pass the limit, and nothing is charged along the way.
 */
package com.telvaria.tapresort.party.android.store;

import static com.telvaria.tapresort.party.android.GamePlay.dialogWith;
import static com.telvaria.tapresort.party.android.GamePlay.find;
import static com.telvaria.tapresort.party.android.GamePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.View;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.Resort;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.building.Building;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.managers.BuildingManager;
import com.telvaria.tapresort.party.android.popup.ResortItemMovePopup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShortfallAndLimitTest {
    @Test
    public void shortOfCoinsOrShellsTheShopShowsTheShortfallAndOverTheLimitTheLimitScreen() throws Exception {
        TapResortActivity game = GamePlay.start();
        TapResortConfig config = GamePlay.config(game);
        Resort resort = config.currResort;

        // level 1 allows 8 attractions: 3 from the tutorial and 5 more Crab Shacks
        for (int i = 0; i < 5; i++) {
            // Placed directly on the resort at x 20 to 40 in steps of 5, on row 30, so they count
            // toward the limit without passing through the shop.
            resort.addChild(new Building(BuildingManager.getInstance(game).getBuildingWithIdentifier("Crab Shack"), 20 + 5 * i, 30, resort, game));
        }
        GamePlay.openCategory(game, 0);
        find(R.id.visibleItemOne).performClick(); // Beach House, affordable
        // With 8 of 8 attractions used, the affordable Beach House opens the limit dialog rather
        // than the move popup.
        Dialog limit = dialogWith(R.id.LuxuryText);
        assertEquals("More Buildings at Level 2!", text(limit.getWindow().getDecorView(), R.id.TitleText));
        assertEquals("more building slots at Level 2. Level up by", text(limit.getWindow().getDecorView(), R.id.LevelText));
        assertFalse(ResortItemMovePopup.isShowingMovePopup());
        limit.findViewById(R.id.CloseButton).performClick();
        assertFalse(limit.isShowing());
        // decorations are no attractions: still placed
        GamePlay.openCategory(game, 4);
        find(R.id.visibleItemTwo).performClick();
        // Bush, the second decoration, reaches the move popup despite the full attraction count,
        // and cancelling leaves it unplaced.
        assertEquals("Bush", ResortItemMovePopup.initResortItemMovePopup(game).getBuilding().getBuildingBean().id);
        ResortItemMovePopup.initResortItemMovePopup(game).getContentView().findViewById(R.id.btnCancel).performClick();

        // down to 200 coins: Crab Shack (500) shows the shortfall and the way on to trading shells
        config.subUserCash(4300);
        GamePlay.openCategory(game, 1);
        find(R.id.visibleItemOne).performClick();
        assertEquals("Not Enough Coins!", text(dialogWith(R.id.shopGrid).getWindow().getDecorView(), R.id.TitleText));
        assertEquals("You need 300 more coins to buy that", text(dialogWith(R.id.shopGrid).getWindow().getDecorView(), R.id.ShellsText));
        // The refused purchase puts no building in the move popup.
        assertNull(ResortItemMovePopup.initResortItemMovePopup(game).getBuilding());
        find(R.id.CoinsButton).performClick();
        // CoinsButton opens the coin gallery with the shell gallery hidden.
        assertEquals(View.VISIBLE, find(R.id.CoinGallery).getVisibility());
        assertEquals(View.GONE, find(R.id.shellGallery).getVisibility());
        // Cancelled so that the shop list is in front again for the Tiki Bar tap.
        dialogWith(R.id.CoinGallery).cancel();

        // 17 shells for the 20-shell Tiki Bar: the shortfall and the way on to buying shells
        find(R.id.visibleItemTwo).performClick();
        assertEquals("Not Enough Shells!", text(dialogWith(R.id.shopGrid).getWindow().getDecorView(), R.id.TitleText));
        // 20 - 17 = 3 shells short.
        assertEquals("You need 3 more shells to buy that", text(dialogWith(R.id.shopGrid).getWindow().getDecorView(), R.id.ShellsText));
        find(R.id.ShellsButton).performClick();
        assertEquals(View.VISIBLE, find(R.id.shellGallery).getVisibility());
        // Neither refusal charged anything: coins stay at 200 and shells at 17.
        assertEquals(200, (int) config.currentUser.getUserCash());
        assertEquals(17, config.currentUser.getGameShells());
    }
}
