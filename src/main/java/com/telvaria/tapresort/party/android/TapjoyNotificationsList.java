/*
 * Shows the stored push messages as a list; tapping any row clears them all and moves into the
 * game. onCreate copies the shared message list into an array once, so messages that arrive while
 * the screen is open are not shown. An isRunning flag read from shared preferences decides whether
 * a tap opens the main activity or the splash screen.
 */
package com.telvaria.tapresort.party.android;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class TapjoyNotificationsList extends ListActivity {
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Holds this same instance so the anonymous listener can start activities from it and finish
     * it.
     */
    Activity activity = null;
    private String[] notificationArray = new String[0];
    boolean isRunning = false;
    TapjoyPushNotificationData notificationData = null;
    AdapterView.OnItemClickListener notificationListener = new AdapterView.OnItemClickListener() { 
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (TapjoyNotificationsList.this.notificationData != null) {
                // The whole list is cleared whichever row was tapped; position and id are not
                // used.
                TapjoyNotificationsList.this.notificationData.resetNotificationList();
            }
            Intent notificationIntent = null;
            if (TapjoyNotificationsList.this.isRunning) {
                notificationIntent = new Intent(TapjoyNotificationsList.this.activity, TapResortActivity.class);
            } else {
                notificationIntent = new Intent(TapjoyNotificationsList.this.activity, TapResortSplash.class);
            }
            TapjoyNotificationsList.this.activity.startActivity(notificationIntent);
            TapjoyNotificationsList.this.activity.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        this.notificationData = TapjoyPushNotificationData.getInstance();
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        // Defaults to false when the key is absent, which sends taps to the splash screen.
        this.isRunning = prefs.getBoolean("isRunning", false);
        this.notificationArray = this.notificationData.notificationList.toArray(new String[0]);
        setListAdapter(new ArrayAdapter<>(this, R.layout.list_items, this.notificationArray));
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(this.notificationListener);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent delivered to an existing instance just closes the screen without refreshing
        // it.
        this.activity.finish();
    }
}
