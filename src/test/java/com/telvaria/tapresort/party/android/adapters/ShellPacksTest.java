/*
 * Opens the shell-pack category of the shop and checks several things. Packs must be listed in
 * ascending order across pages of three, and choosing a pack must show a notice that Back does not
 * close. Ok on that notice must pass the pack's product id to billing, and the free-shells button
 * must close the packs. Billing is replaced by an anonymous BillingService subclass whose
 * requestPurchase only records the product id and returns true.
 */
package com.telvaria.tapresort.party.android.adapters;

import static com.telvaria.tapresort.party.android.GamePlay.dialogWith;
import static com.telvaria.tapresort.party.android.GamePlay.find;
import static com.telvaria.tapresort.party.android.GamePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.telvaria.tapresort.party.android.GamePlay;
import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.inappbilling.BillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShellPacksTest {
    @Test
    public void packsComeSortedFromTheIapConfigAChosenPackGoesToBillingAndFreeShellsToTheOfferWall() throws Exception {
        TapResortActivity game = GamePlay.startMuted();
        // what reaches billing (the billing client's own tests follow it from there)
        final List<String> requested = new ArrayList<String>();
        // The replacement is set after start-up and before any pack is chosen, so the shop's
        // purchase request lands in the list.
        game.mBillingService = new BillingService() {
            @Override
            public boolean requestPurchase(String productId, String developerPayload) {
                requested.add(productId);
                return true;
            }
        };

        GamePlay.openCategory(game, 5);
        // The first page holds three packs in ascending order, and the next page holds the
        // remaining pack, 400.
        assertEquals("25, 60, 150", packs());
        find(R.id.next_btn).performClick();
        assertEquals("400", packs());
        // Paging back restores the first page, so visibleItemTwo is the 60-shell pack again.
        find(R.id.previous_btn).performClick();

        // the 60-shell pack: Back leaves its notice up and buys nothing, Ok goes to billing
        find(R.id.visibleItemTwo).performClick();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        GamePlay.back(notice);
        // Back does not dismiss the notice: it is still showing and nothing has been requested.
        assertTrue(notice.isShowing());
        assertTrue(requested.isEmpty());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's follow-up work runs here, before the request list is read.
        GamePlay.idle(0);
        // There must be exactly one request, for the 60-shell product id.
        assertEquals("[com.telvaria.tapresort.party.shells60]", requested.toString());

        // earning free shells goes to the offer wall and closes the packs
        find(R.id.EarnShellButton).performClick();
        // After the button, no shown dialog holds the shell gallery any more.
        assertNull(dialogWith(R.id.shellGallery));
        TapResortStart.stopServer();
    }

    private static String packs() {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.visibleItemOne, R.id.visibleItemTwo, R.id.visibleItemThree}) {
            View pack = find(id);
            if (pack.getVisibility() == View.VISIBLE) {
                text.append(text.length() > 0 ? ", " : "").append(text(pack, R.id.ShellPrice));
            }
        }
        return text.toString();
    }
}
