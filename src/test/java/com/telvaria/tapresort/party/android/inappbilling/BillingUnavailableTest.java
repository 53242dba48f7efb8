/*
 * Drives the shell shop through two billing failures in one game session. First billing is
 * reported unsupported, then billing is supported again but the billing service connection is
 * dropped and cannot be bound again. Each time the pack-choosing path shared from
 * ShellPurchaseCancelledTest runs, and the title of the newest alert is checked. At the end no
 * in-app transaction may still be marked in process.
 */
package com.telvaria.tapresort.party.android.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ServiceConnection;

import com.telvaria.tapresort.party.android.TapResortActivity;
import com.telvaria.tapresort.party.android.TapResortStart;
import com.telvaria.tapresort.party.android.common.TapResortConfig;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class BillingUnavailableTest {
    /**
     * Reads the title of the most recent AlertDialog that Robolectric recorded, so call it only
     * after a step that opens one.
     */
    static String latestTitle() {
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString();
    }

    @Test
    public void unsupportedBillingAndAnUnreachableStoreEachShowTheirDialog() throws Exception {
        TapResortActivity activity = TapResortStart.startGame();
        TapResortStart.billing.setBillingSupported(false);
        // setBillingSupported only changes the flag that TapResortStart.billing reports;
        // checkBillingSupported makes the activity's billing service ask again, so the new answer
        // is in place before a pack is chosen.
        activity.mBillingService.checkBillingSupported();

        ShellPurchaseCancelledTest.choosePack(activity);
        assertEquals("Billing not supported", latestTitle());

        TapResortStart.billing.setBillingSupported(true);
        activity.mBillingService.checkBillingSupported();
        // The store app goes away: the host drops the connection and cannot bind it again.
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        // This must come before the disconnect, so any attempt to rebind that follows
        // onServiceDisconnected fails and does not reconnect.
        host.declareActionUnbindable(InAppBillingConstants.MARKET_BILLING_SERVICE_ACTION);
        // The loop runs over a copy, so it does not depend on whether a callback changes the
        // host's list of bound connections.
        for (ServiceConnection connection : new ArrayList<ServiceConnection>(host.getBoundServiceConnections())) {
            connection.onServiceDisconnected(null);
        }

        ShellPurchaseCancelledTest.choosePack(activity);
        assertEquals("Cannot connect", latestTitle());
        // A failed connection must not leave the transaction flag set.
        assertFalse(TapResortConfig.getInstance(activity).isInAppTransactionInProcess());
        TapResortStart.stopServer();
    }
}
