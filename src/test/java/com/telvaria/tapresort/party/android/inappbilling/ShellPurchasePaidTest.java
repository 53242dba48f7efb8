/*
 * Runs the same shop path as the cancelled case, but with the billing side set to pay. It checks
 * that the pack's shells are credited exactly once, that the label shows the new total and that
 * the purchase is recorded in the tracking XML for the next save.
 */
package com.telvaria.tapresort.party.android.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.User;
import com.telvaria.tapresort.party.android.common.TapResortConfig;
import com.telvaria.tapresort.party.android.store.Shells;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShellPurchasePaidTest {
    @Test
    public void aPaidPackIsCreditedOnceShownAndTrackedForTheNextSave() throws Exception {
        TapResortActivity activity = TapResortStart.startGame();
        int shells = User.getInstance().getGameShells();
        // Must be set before choosePack, because the purchase is answered inside that call.
        TapResortStart.billing.setPaid(true);

        Shells pack = ShellPurchaseCancelledTest.choosePack(activity);

        assertEquals(pack.noOfShells + " Shells: Transaction Completed Successfully.", ShellPurchaseCancelledTest.latestAlert());
        // For example, starting from 15 shells, a 10-shell pack must give exactly 25, so a double
        // credit would show up as 35.
        assertEquals(shells + pack.noOfShells, User.getInstance().getGameShells());
        assertEquals(String.valueOf(shells + pack.noOfShells), activity.gameShells.getText().toString());
        // The tracking entry pairs the product id with the shell count as Identifier and Shells
        // attributes in that order.
        assertTrue(TapResortConfig.getInstance(activity).getTrackingXML().toString()
                .contains("Identifier=\"" + pack.productId + "\" Shells=\"" + pack.noOfShells + "\""));
        TapResortStart.stopServer();
    }
}
