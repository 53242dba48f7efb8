/*
 * Feeds a push message through the app's receive broadcast and the C2DM receiver service, then
 * checks the notification it posts and the in-memory notification list. receive() sends the
 * broadcast and idles the main looper so the manifest receiver runs and starts the service. It
 * then runs that service's intent by hand, because Robolectric records started services instead of
 * running them. The list is a shared singleton, so clearList empties it after every test to keep
 * one test's messages out of the next.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    final Application app = RuntimeEnvironment.getApplication();
    final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    void receive(String message) {
        // The category has to match the package name for the app's receiver of this action to pick
        // the broadcast up.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        app.sendBroadcast(intent.putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService returns the intent the receiver started, and handleIntent runs the
        // service's work synchronously on the test thread.
        Robolectric.buildIntentService(TapjoyC2DMReceiver.class, shadowOf(app).getNextStartedService()).create().handleIntent();
    }

    @After
    public void clearList() {
        TapjoyPushNotificationData.getInstance().resetNotificationList();
    }

    @Test
    public void messageIsNotifiedAndListed() {
        receive("Your hotel is full");
        // The notification is looked up by id 1, the id a received message posts under.
        Notification posted = shadowOf(notifications).getNotification(1);
        assertEquals("Your hotel is full", posted.tickerText.toString());
        // getSavedIntent exposes the intent the pending intent wraps, which shows that tapping the
        // notification opens the notifications list screen.
        Intent opens = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(TapjoyNotificationsList.class.getName(), opens.getComponent().getClassName());
        assertEquals("[Your hotel is full]", TapjoyPushNotificationData.getInstance().notificationList.toString());
    }

    @Test
    public void emptyMessagePostsNothing() {
        // An empty message is the edge case: it must produce no notification and no list entry.
        receive("");
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(TapjoyPushNotificationData.getInstance().notificationList.isEmpty());
    }
}
