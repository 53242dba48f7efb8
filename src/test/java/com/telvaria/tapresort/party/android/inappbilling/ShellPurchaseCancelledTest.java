/*
 * Takes a shell pack purchase through the shop's own UI as far as the billing service and checks
 * the result when the store answers it as cancelled. The game's shell balance and its label must
 * stay as they were, and no transaction may remain in process. The static helpers choosePack and
 * latestAlert are shared with the other billing tests, so changing their steps changes what all of
 * them exercise.
 */
package com.telvaria.tapresort.party.android.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.telvaria.tapresort.party.android.R;
import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.adapters.ShellsGalleryView;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.store.Shells;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ShellPurchaseCancelledTest {
    /** Opens the shells gallery as the shop does, taps its first pack and confirms the notice. */
    static Shells choosePack(TapResortActivity activity) {
        // A new gallery is built on each call, so callers share no gallery state.
        ShellsGalleryView gallery = new ShellsGalleryView(activity);
        gallery.showListOfAvailableShells();
        // The tag on visibleItemOne holds the Shells bean for that pack, and it is returned at the
        // end so callers can check amounts and product ids.
        View item = gallery.shellsDialog.findViewById(R.id.visibleItemOne);
        item.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the purchase request and the result posted
        // for it are handled before the caller asserts.
        ShadowLooper.idleMainLooper();
        return (Shells) item.getTag();
    }

    /**
     * The message counterpart of latestTitle, read from the newest AlertDialog.
     */
    static String latestAlert() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void aChosenPackReachesTheStoreWhichEndsItUnpaid() throws Exception {
        TapResortActivity activity = TapResortStart.startGame();
        // The balance before the purchase, so the test can show that a cancelled purchase leaves
        // it and its label unchanged.
        int shells = User.getInstance().getGameShells();

        Shells pack = choosePack(activity);

        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast the application sent carries the purchase state, and its signed JSON
        // data must name the chosen product.
        Intent state = broadcasts.get(broadcasts.size() - 1);
        assertTrue(state.getStringExtra(InAppBillingConstants.INAPP_SIGNED_DATA).contains("\"productId\":\"" + pack.productId + "\""));
        // For example, a pack with noOfShells 10 expects "Transaction Of 10 Shells Cancelled.".
        assertEquals("Transaction Of " + pack.noOfShells + " Shells Cancelled.", latestAlert());
        assertEquals(shells, User.getInstance().getGameShells());
        assertEquals(String.valueOf(shells), activity.gameShells.getText().toString());
        assertFalse(TapResortConfig.getInstance(activity).isInAppTransactionInProcess());
        TapResortStart.stopServer();
    }
}
