package com.tapjoy;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the third-party offer SDK, which can't be had here. It keeps the connect request and,
 * when asked for the offer wall, tells the player that no offers are available. It grants nothing.
 */
public class TapjoyConnect {
    private static TapjoyConnect instance;
    private final Context context;

    private TapjoyConnect(Context context) {
        this.context = context;
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        instance = new TapjoyConnect(context);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    public void showOffers() {
        Toast.makeText(context, "The offer wall is not available here.", Toast.LENGTH_LONG).show();
    }
}
