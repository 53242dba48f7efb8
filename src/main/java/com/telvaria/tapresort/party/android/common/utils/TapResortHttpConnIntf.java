/*
 * Callback contract that the connection class uses to hand back either a response stream or an
 * error text, and it also declares a cancel callback.
 */
package com.telvaria.tapresort.party.android.common.utils;

import java.io.InputStream;

public interface TapResortHttpConnIntf {

    void onSuccess(final TapResortHttpConnection connection, final InputStream bis);

    void onError(final TapResortHttpConnection connection, final String errorText);

    void onCancel(TapResortHttpConnection connection);
}
