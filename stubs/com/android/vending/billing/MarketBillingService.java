package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;

import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.PurchaseState;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store app's billing service (com.android.vending), which can't be had here.
 * A plain in-process Binder: the host hands it to the app's BillingService when that binds to
 * InAppBillingConstants.MARKET_BILLING_SERVICE_ACTION (under Robolectric:
 * ShadowApplication.setComponentNameAndServiceForBindServiceForIntent). It answers each request
 * Bundle, and sends a purchase's outcome back as the store's broadcasts (response code, then the
 * order as signed data, unsigned here). It says billing is supported and ends every purchase
 * unpaid (cancelled by the buyer); only a test's own call to setBillingSupported or setPaid makes
 * it say otherwise.
 */
public class MarketBillingService extends Binder {
    private final Context context;
    private boolean billingSupported = true;
    private boolean paid = false;
    private long lastRequestId = 0;

    public MarketBillingService(Context context) {
        this.context = context;
    }

    public void setBillingSupported(boolean billingSupported) {
        this.billingSupported = billingSupported;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public Bundle sendBillingRequest(Bundle request) {
        String method = request.getString(InAppBillingConstants.BILLING_REQUEST_METHOD);
        ResponseCode responseCode = ResponseCode.RESULT_OK;
        Bundle response = new Bundle();
        if (!billingSupported) {
            responseCode = ResponseCode.RESULT_BILLING_UNAVAILABLE;
        } else if (InAppBillingConstants.REQUEST_PURCHASE.equals(method)) {
            long requestId = ++lastRequestId;
            response.putLong(InAppBillingConstants.BILLING_RESPONSE_REQUEST_ID, requestId);
            // The store's buy page; here the buyer's answer is already decided.
            response.putParcelable(InAppBillingConstants.BILLING_RESPONSE_PURCHASE_INTENT, PendingIntent.getActivity(context,
                    (int) requestId, new Intent("com.android.vending.billing.CHECKOUT").setPackage(InAppBillingConstants.MARKET_PACKAGE_NAME),
                    PendingIntent.FLAG_IMMUTABLE));
            endPurchase(request, requestId);
        } else if (!InAppBillingConstants.CHECK_BILLING_SUPPORTED.equals(method)) {
            responseCode = ResponseCode.RESULT_DEVELOPER_ERROR;
        }
        response.putInt(InAppBillingConstants.BILLING_RESPONSE_RESPONSE_CODE, responseCode.ordinal());
        return response;
    }

    private void endPurchase(Bundle request, long requestId) {
        String packageName = request.getString(InAppBillingConstants.BILLING_REQUEST_PACKAGE_NAME);
        Intent responseCode = new Intent(InAppBillingConstants.ACTION_RESPONSE_CODE).setPackage(packageName);
        responseCode.putExtra(InAppBillingConstants.INAPP_REQUEST_ID, requestId);
        responseCode.putExtra(InAppBillingConstants.INAPP_RESPONSE_CODE,
                (paid ? ResponseCode.RESULT_OK : ResponseCode.RESULT_USER_CANCELED).ordinal());
        context.sendBroadcast(responseCode);
        try {
            JSONObject order = new JSONObject();
            order.put("orderId", packageName + "." + requestId);
            order.put("packageName", packageName);
            order.put("productId", request.getString(InAppBillingConstants.BILLING_REQUEST_ITEM_ID));
            order.put("purchaseTime", System.currentTimeMillis());
            order.put("purchaseState", (paid ? PurchaseState.PURCHASED : PurchaseState.CANCELED).ordinal());
            order.put("developerPayload", request.getString(InAppBillingConstants.BILLING_REQUEST_DEVELOPER_PAYLOAD));
            context.sendBroadcast(new Intent(InAppBillingConstants.ACTION_PURCHASE_STATE_CHANGED).setPackage(packageName)
                    .putExtra(InAppBillingConstants.INAPP_SIGNED_DATA, new JSONObject().put("orders", new JSONArray().put(order)).toString()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
