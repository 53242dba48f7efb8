/*
 * Callback for the HTTP request that resets the game. On cancel or error it disconnects the
 * connection if there is one, sets the shared ResetGame.status to 2 and shows the failure dialog.
 * On success it reads the body as ASCII text, sets status 1 with the success dialog when the body
 * contains "Success", or status 2 with the failure dialog when it contains "failure".
 */
package com.telvaria.tapresort.party.android.server;

import android.content.Context;
import android.util.Log;

import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnIntf;
import com.telvaria.tapresort.party.android.common.utils.TapResortHttpConnection;
import com.telvaria.tapresort.party.android.settings.ResetGame;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TapResortResetResponseHandler implements TapResortHttpConnIntf {

    private Context context = null;
    private String response = null;

    public TapResortResetResponseHandler(Context context) {
        this.context= context;
    }

    @Override
    public void onCancel(TapResortHttpConnection currConn) {
        Log.d("reset","onCancel");
        if(currConn != null){
            if(currConn.con != null){
                currConn.con.disconnect();
            }
        }
        response = null;
        // ResetGame.status is static and shared: here 2 goes with the failure dialog, and the
        // success path sets 1.
        ResetGame.status = 2;
        ResetGame.getInstance(context).showResetFailedDialog();
    }

    @Override
    public void onError(TapResortHttpConnection currConn, String str) {
        Log.d("reset","onError");
        if(currConn != null){
            if(currConn.con != null){
                currConn.con.disconnect();
            }
        }
        response = null;
        ResetGame.status = 2;
        ResetGame.getInstance(context).showResetFailedDialog();
    }

    @Override
    public void onSuccess(TapResortHttpConnection currConn, InputStream inputStream) {
        Log.d("reset","onSuccess");
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        String line;
        try {
            // A null stream leaves the builder empty, so neither keyword matches and status and
            // dialogs stay as they were.
            if(inputStream != null) {
                try {
                    reader = new BufferedReader(new InputStreamReader(inputStream, "US-ASCII"));
                    while ((line = reader.readLine()) != null) {
                        // readLine strips line terminators, so the lines are joined with nothing
                        // between them.
                        builder.append(new String(line));
                    }
                }
                finally {
                    // The stream is closed first and then the reader that wraps it.
                    if(null != inputStream){
                        inputStream.close();
                    }
                    if(null != reader){
                        reader.close();
                    }
                }
            }
            Log.d("reset",builder.toString());
            // The "Success" check runs first and is case-sensitive, so a body containing both
            // words counts as success, and a body with neither word changes nothing.
            if (builder.toString().contains("Success")) {
                ResetGame.status = 1;
                ResetGame.getInstance(context).showResetSuccessDialog();
            } else if (builder.toString().contains("failure")) {
                ResetGame.status = 2;
                ResetGame.getInstance(context).showResetFailedDialog();
            }
        }
        catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
