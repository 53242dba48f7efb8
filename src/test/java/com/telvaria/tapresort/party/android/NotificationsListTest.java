/*
 * Checks where tapping a notification leads. The list shows the messages in the order added, and a
 * tap clears them all and finishes the list. The next screen depends on the isRunning flag in the
 * MyPrefsFile preferences: without it the splash opens, and with it the game screen opens
 * directly.
 */
package com.telvaria.tapresort.party.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsListTest {
    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the list with two messages, checks the rows, taps one and returns the screen it opened. */
    String tapAMessage() {
        TapjoyPushNotificationData data = TapjoyPushNotificationData.getInstance();
        data.notificationList.add("Coins are waiting");
        data.notificationList.add("A tourist left a tip");
        TapjoyNotificationsList list = Robolectric.buildActivity(TapjoyNotificationsList.class).setup().get();
        ListView rows = list.getListView();
        assertEquals(2, rows.getAdapter().getCount());
        // Row 1 is the second message added, so rows follow insertion order.
        assertEquals("A tourist left a tip", ((TextView) rows.getAdapter().getView(1, null, rows)).getText().toString());

        shadowOf(rows).performItemClick(0);
        // A tap on one row empties the whole list, both messages included.
        assertTrue(data.notificationList.isEmpty());
        assertTrue(list.isFinishing());
        return shadowOf(list).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tapOpensTheSplashWhenTheGameIsNotRunning() {
        assertEquals(TapResortSplash.class.getName(), tapAMessage());
    }

    @Test
    public void tapOpensTheGameScreenWhileTheGameRuns() {
        // What the game screen stores while it runs.
        app.getSharedPreferences("MyPrefsFile", 0).edit().putBoolean("isRunning", true).commit();
        assertEquals(TapResortActivity.class.getName(), tapAMessage());
    }
}
