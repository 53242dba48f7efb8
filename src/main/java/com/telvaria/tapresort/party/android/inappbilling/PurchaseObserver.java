/*
 * Declares the callbacks through which billing results reach the game. They cover whether billing
 * is supported, the buy page to start from a pending intent, each change of a product's purchase
 * state (with its quantity, time and developer payload), and the response codes for purchase and
 * restore requests. Every method is abstract, so a subclass must answer all five.
 */
package com.telvaria.tapresort.party.android.inappbilling;

import android.app.PendingIntent;
import android.content.Intent;

import com.telvaria.tapresort.party.android.inappbilling.BillingService.RequestPurchase;
import com.telvaria.tapresort.party.android.inappbilling.BillingService.RestoreTransactions;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.PurchaseState;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.ResponseCode;

/**
 * Receives the billing answers that ResponseHandler passes on; the game screen subclasses it.
 */
public abstract class PurchaseObserver {
    public abstract void onBillingSupported(boolean supported);

    public abstract void startBuyPageActivity(PendingIntent pendingIntent, Intent intent);

    public abstract void postPurchaseStateChange(PurchaseState purchaseState, String productId,
            int quantity, long purchaseTime, String developerPayload);

    public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
