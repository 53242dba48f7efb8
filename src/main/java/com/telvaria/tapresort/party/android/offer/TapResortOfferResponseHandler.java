/*
 * Receives the outcome of the offer HTTP request. On success the response stream goes to
 * TapResortOfferXmlParser, while cancel and error only log and disconnect the underlying
 * connection.
 */
package com.telvaria.tapresort.party.android.offer;

import android.util.Log;

import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnIntf;
import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnection;

import java.io.InputStream;

public class TapResortOfferResponseHandler implements TapResortHttpConnIntf {

	@Override
	public void onCancel(TapResortHttpConnection currentConnection) {
		// The connection object and its con field may each be null, so both are checked before
		// disconnecting.
		if(currentConnection != null && currentConnection.con != null)
			 currentConnection.con.disconnect();
		Log.d("parsingResponse", "cancel");
	}

	@Override
	public void onError(TapResortHttpConnection currentConnection,
			String errorString) {
		Log.d("parsingResponse", "error");
		Log.d("parsingResponse", "error string" + errorString);
		if(currentConnection != null && currentConnection.con != null)
		    currentConnection.con.disconnect();
	}

	@Override
	public void onSuccess(TapResortHttpConnection currentConnection,
			InputStream resultStream) {
		// Any exception thrown while parsing is printed and swallowed, so the caller sees no
		// failure.
		try {
			Log.d("parsingResponse", "success");
			if(resultStream != null) {
				// parsing fills the AppOfferManager singleton
				new TapResortOfferXmlParser(resultStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
