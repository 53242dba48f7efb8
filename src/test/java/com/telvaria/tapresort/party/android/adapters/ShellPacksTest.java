package com.telvaria.tapresort.party.android.adapters;

import static com.telvaria.tapresort.party.android.TradePlay.dialogWith;
import static com.telvaria.tapresort.party.android.TradePlay.find;
import static com.telvaria.tapresort.party.android.TradePlay.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.TradePlay;
import com.telvaria.tapresort.party.android.inappbilling.BillingService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellPacksTest {
    @Test
    public void packsComeSortedFromTheIapConfigAChosenPackGoesToBillingAndFreeShellsToTheOfferWall() throws Exception {
        TapResortActivity game = TradePlay.start();
        // what reaches billing (the billing client's own tests follow it from there)
        final List<String> requested = new ArrayList<String>();
        game.mBillingService = new BillingService() {
            @Override
            public boolean requestPurchase(String productId, String developerPayload) {
                requested.add(productId);
                return true;
            }
        };

        game.findViewById(R.id.btnShop).performClick();
        TradePlay.idle(600);
        find(R.id.shopGrid).findViewWithTag(5).performClick();
        assertEquals("25, 60, 150", packs());
        find(R.id.next_btn).performClick();
        assertEquals("400", packs());
        find(R.id.previous_btn).performClick();

        // the 60-shell pack: Back leaves its notice up and buys nothing, Ok goes to billing
        find(R.id.visibleItemTwo).performClick();
        AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        notice.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(notice.isShowing());
        assertTrue(requested.isEmpty());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TradePlay.idle(0);
        assertEquals("[com.telvaria.tapresort.party.shells60]", requested.toString());

        // earning free shells closes the packs and opens the offer wall
        find(R.id.EarnShellButton).performClick();
        assertNull(dialogWith(R.id.shellGallery));
        assertEquals("The offer wall is not available here.", ShadowToast.getTextOfLatestToast());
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
