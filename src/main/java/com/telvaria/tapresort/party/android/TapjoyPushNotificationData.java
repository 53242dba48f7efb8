/*
 * Keeps one process-wide, lazily created list of received push message texts, shared between the
 * receiver that adds them and the list screen that shows and clears them.
 */
package com.telvaria.tapresort.party.android;

import java.util.ArrayList;

public class TapjoyPushNotificationData {
    private static TapjoyPushNotificationData notificationData = null;
    public ArrayList<String> notificationList = null;

    private TapjoyPushNotificationData() {
        this.notificationList = new ArrayList<>();
    }

    public static TapjoyPushNotificationData getInstance() {
        if (notificationData == null) {
            notificationData = new TapjoyPushNotificationData();
        }
        return notificationData;
    }

    public void resetNotificationList() {
        this.notificationList.clear();
    }

    public void removeItem(int position) {
        // Removes by index, so position must lie in 0..size-1 or the list throws.
        this.notificationList.remove(position);
    }
}
