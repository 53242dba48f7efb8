/*
 * Queues billing requests until the store's billing service is bound, then sends them over the
 * binder. Answers go to ResponseHandler: first a request's immediate response code and buy page,
 * later the broadcasts carrying the response code and the signed order data. The class is never
 * started as a service; setContext attaches a caller's context and registers the receiver, and
 * unbind undoes both. A sent purchase is kept by its request id until its response-code broadcast
 * arrives.
 */
package com.telvaria.tapresort.party.android.inappbilling;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.MarketBillingService;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.PurchaseState;
import com.telvaria.tapresort.party.android.inappbilling.InAppBillingConstants.ResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's client of the billing service: it binds to the store app's billing service, sends it
 * requests and hands each answer to ResponseHandler.
 */
public class BillingService extends Service implements ServiceConnection {
    private static final String TAG = "BillingService";

    /**
     * Null until onServiceConnected and again after a disconnect; runRequest binds whenever it is
     * null.
     */
    private MarketBillingService mService;

    // Requests waiting for the connection, and purchase requests waiting for their response code.
    private LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
    private HashMap<Long, RequestPurchase> mSentRequests = new HashMap<Long, RequestPurchase>();

    abstract class BillingRequest {
        // Sends the request now, or binds first and sends it once connected. False when the
        // billing service cannot be bound.
        boolean runRequest() {
            if (mService != null) {
                run();
                return true;
            }
            // Every request made while unbound calls bindService. Once a call succeeds, the
            // request waits in the queue.
            if (bindService(new Intent(InAppBillingConstants.MARKET_BILLING_SERVICE_ACTION)
                    .setPackage(InAppBillingConstants.MARKET_PACKAGE_NAME), BillingService.this, Context.BIND_AUTO_CREATE)) {
                mPendingRequests.add(this);
                return true;
            }
            Log.e(TAG, "Could not bind to the billing service.");
            // false tells the caller of checkBillingSupported or requestPurchase that nothing was
            // sent or queued.
            return false;
        }

        Bundle makeRequestBundle(String method) {
            Bundle request = new Bundle();
            // Every request carries its method name and this app's package.
            request.putString(InAppBillingConstants.BILLING_REQUEST_METHOD, method);
            request.putString(InAppBillingConstants.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
            return request;
        }

        abstract void run();
    }

    class CheckBillingSupported extends BillingRequest {
        void run() {
            // RESULT_OK becomes true; any other code becomes false.
            Bundle response = mService.sendBillingRequest(makeRequestBundle(InAppBillingConstants.CHECK_BILLING_SUPPORTED));
            ResponseHandler.checkBillingSupportedResponse(ResponseCode.valueOf(
                    response.getInt(InAppBillingConstants.BILLING_RESPONSE_RESPONSE_CODE)) == ResponseCode.RESULT_OK);
        }
    }

    public class RequestPurchase extends BillingRequest {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }

        void run() {
            Bundle request = makeRequestBundle(InAppBillingConstants.REQUEST_PURCHASE);
            request.putString(InAppBillingConstants.BILLING_REQUEST_ITEM_ID, mProductId);
            request.putString(InAppBillingConstants.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
            Bundle response = mService.sendBillingRequest(request);
            ResponseCode responseCode = ResponseCode.valueOf(response.getInt(InAppBillingConstants.BILLING_RESPONSE_RESPONSE_CODE));
            // A refused request is reported at once and is never kept in mSentRequests.
            if (responseCode != ResponseCode.RESULT_OK) {
                ResponseHandler.responseCodeReceived(BillingService.this, this, responseCode);
                return;
            }
            // The outcome comes later as the store's broadcasts; the buy page is shown meanwhile.
            mSentRequests.put(response.getLong(InAppBillingConstants.BILLING_RESPONSE_REQUEST_ID), this);
            ResponseHandler.buyPageIntentResponse(
                    (PendingIntent) response.getParcelable(InAppBillingConstants.BILLING_RESPONSE_PURCHASE_INTENT), new Intent());
        }
    }

    public class RestoreTransactions {
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (InAppBillingConstants.ACTION_RESPONSE_CODE.equals(intent.getAction())) {
                // remove reports each request once. An unknown id, or a missing extra read as -1,
                // finds nothing and is ignored.
                RequestPurchase request = mSentRequests.remove(intent.getLongExtra(InAppBillingConstants.INAPP_REQUEST_ID, -1));
                if (request != null) {
                    ResponseHandler.responseCodeReceived(BillingService.this, request,
                            ResponseCode.valueOf(intent.getIntExtra(InAppBillingConstants.INAPP_RESPONSE_CODE, -1)));
                }
            } else {
                // Every other action, which here can only be the registered purchase-state change,
                // is read as signed order data.
                purchaseStateChanged(intent.getStringExtra(InAppBillingConstants.INAPP_SIGNED_DATA));
            }
        }
    };

    // Hands each order of the store's signed data to ResponseHandler.
    private void purchaseStateChanged(String signedData) {
        try {
            // Each element of orders gives one purchaseResponse call, and each call gets the whole
            // signedData string.
            JSONArray orders = new JSONObject(signedData).getJSONArray("orders");
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                // A missing purchaseState, productId or purchaseTime throws and skips the
                // remaining orders. A missing orderId becomes an empty string and a missing
                // developerPayload becomes null.
                ResponseHandler.purchaseResponse(this, PurchaseState.valueOf(order.getInt("purchaseState")),
                        order.getString("productId"), order.optString("orderId"), order.getLong("purchaseTime"),
                        order.optString("developerPayload", null), signedData);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Bad signed data: " + signedData, e);
        }
    }

    public void setContext(Context context) {
        // Lets this never-started Service bind and register receivers through the given context.
        // ContextWrapper allows the base context to be set only once.
        attachBaseContext(context);
        IntentFilter filter = new IntentFilter(InAppBillingConstants.ACTION_RESPONSE_CODE);
        filter.addAction(InAppBillingConstants.ACTION_PURCHASE_STATE_CHANGED);
        registerReceiver(mReceiver, filter);
    }

    public boolean checkBillingSupported() {
        return new CheckBillingSupported().runRequest();
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return new RequestPurchase(productId, developerPayload).runRequest();
    }

    public void unbind() {
        unregisterReceiver(mReceiver);
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // Never bound
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mService = (MarketBillingService) service;
        // Sends the queued requests in the order they were made.
        while (mService != null && !mPendingRequests.isEmpty()) {
            mPendingRequests.remove().run();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // The next request rebinds through runRequest.
        mService = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Nothing binds to this class itself.
        return null;
    }
}
