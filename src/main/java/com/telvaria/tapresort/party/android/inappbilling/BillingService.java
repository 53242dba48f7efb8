package com.telvaria.tapresort.party.android.inappbilling;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's client of the billing service (to be completed with the billing issue).
 */
public class BillingService extends Service {
    public class RequestPurchase {
        public final String mProductId;
        public final String mDeveloperPayload;

        public RequestPurchase(String productId, String developerPayload) {
            mProductId = productId;
            mDeveloperPayload = developerPayload;
        }
    }

    public class RestoreTransactions {
    }

    public void setContext(Context context) {
        attachBaseContext(context);
    }

    public boolean checkBillingSupported() {
        return false;
    }

    public void unbind() {
    }

    public boolean requestPurchase(String productId, String developerPayload) {
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
