/*
 * Routes incoming broadcasts: a boot-completed broadcast triggers a fresh push registration, and
 * every other broadcast is handed to the base receiver's service runner.
 */
package com.telvaria.tapresort.party.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TapjoyC2DMBroadcastReceiver extends BroadcastReceiver {
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Log.d("onRecieve"," C2DMBroadcastReceiver");
            TapjoyC2DMessaging.register(context, "payments@company.example");
            return;
        }
        Log.d("onRecieve"," else part");
        // Any other action is forwarded unchanged to the service runner before the result is set.
        TapjoyC2DMBaseReceiver.runIntentInService(context, intent);
        setResult(-1, null, null);
    }
}
