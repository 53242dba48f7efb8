/*
 * Handles the push service's intents on the IntentService worker thread. A registration intent
 * either clears the stored id, reports an error or stores the new id. A receive intent is passed
 * to onMessage, and subclasses supply the callbacks.
 */
package com.telvaria.tapresort.party.android;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Service that takes the push service's intents: stores or clears the registration id and hands
 * each message to the subclass.
 */
public abstract class TapjoyC2DMBaseReceiver extends IntentService {
    static final String REGISTRATION_ACTION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";

    public TapjoyC2DMBaseReceiver(String name) {
        super(name);
    }

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered(Context context);

    public abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    /**
     * Points any intent at TapjoyC2DMReceiver and starts it, so onHandleIntent runs off the
     * caller's thread.
     */
    static void runIntentInService(Context context, Intent intent) {
        intent.setClass(context, TapjoyC2DMReceiver.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if (REGISTRATION_ACTION.equals(intent.getAction())) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            // The unregistered extra is checked first. An intent with both unregistered and error
            // only clears the id.
            if (intent.getStringExtra("unregistered") != null) {
                TapjoyC2DMessaging.setRegistrationId(context, "");
                onUnregistered(context);
            } else if (error != null) {
                onError(context, error);
            } else if (registrationId != null) {
                TapjoyC2DMessaging.setRegistrationId(context, registrationId);
                onRegistered(context, registrationId);
            }
        } else if (RECEIVE_ACTION.equals(intent.getAction())) {
            onMessage(context, intent);
        }
    }
}
