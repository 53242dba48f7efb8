/*
 * Reacts to push-messaging callbacks from the base receiver. Registration, unregistration and
 * errors are only logged. A message with text is stored and shown as a status-bar notification.
 * The text is appended to the shared TapjoyPushNotificationData singleton, which
 * TapjoyNotificationsList later reads to fill its list, so tapping the notification opens a screen
 * that already holds the message.
 */
package com.telvaria.tapresort.party.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TapjoyC2DMReceiver extends TapjoyC2DMBaseReceiver {
    public static final String PREFS_NAME = "MyPrefsFile";

    public TapjoyC2DMReceiver() {
        super("constructor");
    }

    public void onRegistered(Context context, String registrationId) {
        Log.d("C2DMReceiver-onRegistered",registrationId);
    }

    public void onUnregistered(Context context) {
        Log.d("C2DMReceiver-onUnregistered","got here!");
    }

    public void onError(Context context, String errorId) {
        Log.d("C2DMReceiver-onError",errorId);
    }

    @SuppressWarnings({"deprecation", "unused"})
	protected void onMessage(Context context, Intent intent) {
        Log.d("C2DMReceiver",String.valueOf(intent.getStringExtra("message")));
        NotificationManager mNM;
        TapjoyPushNotificationData notificationData = TapjoyPushNotificationData.getInstance();
        // Null or empty messages are skipped entirely: nothing is stored and no notification is
        // posted.
        if (intent.getStringExtra("message") != null && !intent.getStringExtra("message").equals("")) {
            // The message is stored before notifying so the list screen already contains it when
            // the notification is tapped.
            notificationData.notificationList.add(intent.getStringExtra("message"));
            mNM = (NotificationManager) getSystemService("notification");
            try {
                Intent notificationIntent = new Intent(this, TapjoyNotificationsList.class);
                notificationIntent.setFlags(603979776);
                Notification notification = new Notification(R.drawable.icon, intent.getStringExtra("message"), System.currentTimeMillis());
                notification.setLatestEventInfo(this, "TapResort", intent.getStringExtra("message"), PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 268435456));
                notification.flags = 16;
                // Reusing id 1 for every message replaces any earlier notification instead of
                // stacking them, while the list screen still shows every stored message.
                mNM.notify(1, notification);
            } catch (Exception e) {
                Intent notificationIntent2 = new Intent(this, TapResortSplash.class);
                notificationIntent2.setFlags(603979776);
                Notification notification2 = new Notification(R.drawable.icon, intent.getStringExtra("message"), System.currentTimeMillis());
                notification2.setLatestEventInfo(this, "TapResort", intent.getStringExtra("message"), PendingIntent.getActivity(getBaseContext(), 0, notificationIntent2, 268435456));
                notification2.flags = 16;
                mNM.notify(1, notification2);
            }
        }
    }
}
