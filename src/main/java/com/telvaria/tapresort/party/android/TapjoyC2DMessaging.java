/*
 * Asks the push service for a registration id and reads back the id that the receiver stores, from
 * a private preferences file.
 */
package com.telvaria.tapresort.party.android;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Client side of push registration: asks the push service for a registration id and keeps the one
 * it hands back.
 */
public class TapjoyC2DMessaging {
    static final String PREFERENCE = "com.google.android.c2dm";
    static final String REGISTRATION_ID = "dm_registration";

    public static void register(Context context, String senderId) {
        Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
        registrationIntent.setPackage("com.google.android.gsf");
        // The pending broadcast identifies this app to the push service.
        registrationIntent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        registrationIntent.putExtra("sender", senderId);
        context.startService(registrationIntent);
    }

    public static String getRegistrationId(Context context) {
        // Gives an empty string until the receiver stores an id, and again after it clears one.
        return context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(REGISTRATION_ID, "");
    }

    static void setRegistrationId(Context context, String registrationId) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit();
        editor.putString(REGISTRATION_ID, registrationId);
        // commit writes synchronously before returning.
        editor.commit();
    }
}
