/*
 * A process-wide helper instance, bound to the first Context given to getInstance, saves and loads
 * text in app-private files, reads and writes one named SharedPreferences file, hashes strings
 * with MD5, checks connectivity and applies asset fonts to TextViews. Static helpers convert ints
 * and strings to booleans, do date arithmetic in millisecond offsets, look up raw sound resources
 * and format numbers to the nearest half. Every failure in the file and hash helpers is printed
 * and turned into a null or no-op rather than thrown.
 */
package com.telvaria.tapresort.party.android.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.util.Date;

public class TapResortUtils {

    /**
     * Keeps the Context from the first getInstance call; later calls return the same instance and
     * ignore their argument.
     */
    private static TapResortUtils tapResortUtils = null;
    private Context context;

    // Private constructor prevents instantiation from other classes
    private TapResortUtils(Context context) {
        this.context = context;
    }

    /*
     * Static method to create instance of Singleton class
     */
    public static TapResortUtils getInstance(Context context) {

        if (tapResortUtils == null) {
            tapResortUtils = new TapResortUtils(context);
        }
        return tapResortUtils;
    }

    /**
     * MODE_PRIVATE replaces any existing file. Errors are only printed, so the caller cannot tell
     * whether the write succeeded.
     */
    public void saveToFile(String data, String fileName) {

        FileOutputStream fs = null;
        OutputStreamWriter osw = null;

        try {
            fs = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            osw = new OutputStreamWriter(fs);

            if (osw != null) {
                osw.write(data);
                osw.flush();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }

                if (fs != null) {
                    fs.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * readLine drops line breaks, so "a\nb" comes back as "ab". An empty file gives "", and a
     * missing file or a read or close failure gives null.
     */
    public String readFile(String fileName) {

        String newData = null;

        FileInputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        StringBuilder readString = null;

        try {

            fIn = null;
            isr = null;
            br = null;

            readString = new StringBuilder();

            fIn = context.openFileInput(fileName);
            isr = new InputStreamReader(fIn);
            br = new BufferedReader(isr);
            String strLine = null;

            while ((strLine = br.readLine()) != null) {
                readString.append(strLine);
            }

            newData = readString.toString();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (br != null) {
                    br.close();
                }

                if (isr != null) {
                    isr.close();
                }

                if (fIn != null) {
                    fIn.close();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                newData = null;
            } catch (IOException e) {
                e.printStackTrace();
                newData = null;
            }

        }

        return newData;

    }

    /**
     * Gives 32 lowercase hex digits, high nibble first: byte 0x3f gives "3f". For a negative byte
     * the shift sign-extends, and the 0xf mask keeps one nibble, so -1 gives "ff". A null input
     * throws inside the try and returns null. getBytes uses the platform default charset.
     */
    public String md5sum(String input) {

        try {
            StringBuilder sbMd5Hash = new StringBuilder();
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(input.getBytes());
            byte[] data = m.digest();
            for (byte element : data) {
                sbMd5Hash.append(Character.forDigit((element >> 4) & 0xf, 16));
                sbMd5Hash.append(Character.forDigit(element & 0xf, 16));
            }
            return sbMd5Hash.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Tri-state encoding: null gives -1, true gives 1, false gives 0.
     */
    public int getWritableBooleanForJson(Boolean bValue) {
        int jsonValue = -1;
        if (bValue == null) {
            jsonValue = -1;
        } else if (bValue) {
            jsonValue = 1;
        } else {
            jsonValue = 0;
        }
        return jsonValue;
    }

    public static boolean intToBoolean(int n) {
        // Only positive values are true; 0 and negatives are false.
        return n > 0;
    }

    /**
     * Looks only at the first character: "yes", "True" and "t..." give true, and null gives false.
     * An empty string throws from charAt(0).
     */
    public static boolean stringToBoolean(String str) {
        boolean this_boolean = false;
        if (str != null) {
            char c = str.charAt(0);
            if (c == 'Y' || c == 'y' || c == 'T' || c == 't') {
                return true;
            }
        }
        return this_boolean;
    }

    public static int getDebugSpeedUp() {
        // fastMode is fixed to false here, so this returns 1; with true it would return 4.
        boolean fastMode = false;
        // Make sure fastMode is off when submitting!
        return fastMode ? 4 : 1;
    }

    /**
     * A negative interval gives a date in the past.
     */
    public static Date dateWithTimeIntervalSinceNow(long timeIntervalInMillis) {
        long curTime = System.currentTimeMillis();
        Date dateToReturn = new Date(curTime + timeIntervalInMillis);
        return dateToReturn;
    }

    public static Date initWithTimeIntervalSinceDate(long timeIntervalInMillis, Date refDate) {
        long curTime = refDate.getTime();
        Date dateToReturn = new Date(curTime + timeIntervalInMillis);
        return dateToReturn;
    }

    /**
     * Positive when the date is in the future, negative when it has passed.
     */
    public static long timeIntervalSinceNow(Date reciever) {
        return reciever.getTime() - System.currentTimeMillis();
    }

    public static long timeIntervalSinceDate(Date reciever, Date anotherDate) {
        // For example, 5000 ms minus 2000 ms gives 3000.
        return reciever.getTime() - anotherDate.getTime();
    }

    public static long timeIntervalSinceNow(long millis) {
        return millis - System.currentTimeMillis();
    }

    /**
     * "Splash.MP3" becomes "splash" and is looked up as a raw resource in the fixed package;
     * getIdentifier returns 0 when no resource matches. The Context must be an Activity or the
     * cast throws.
     */
    public static int getSoundRID(Context viewController, String theSounds) {
        // Resource names can't have .extension and must be lowercase
        int index = theSounds.indexOf('.');
        if (index >= 0) {
            theSounds = theSounds.substring(0, theSounds.indexOf('.'));
        }
        theSounds = theSounds.toLowerCase();
        return ((Activity) viewController).getResources().getIdentifier(theSounds, "raw",
                "com.telvaria.tapresort.party.android");
    }

    public boolean isNetworkAvailable() {
        boolean isNetworkAvailable = false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network at all means false.
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            isNetworkAvailable = activeNetworkInfo.isConnected();
        }
        return isNetworkAvailable;
    }

    public String getStringValuesFromPreference(String key, String deValue) {
        // Mode 0 is MODE_PRIVATE; all four preference methods share this file name, so keys share
        // one namespace.
        SharedPreferences myPref = context.getSharedPreferences("my_resort_pref", 0);
        String value = myPref.getString(key, deValue);
        return value;

    }

    public int getIntegerValuesFromPreference(String key, int deValue) {
        SharedPreferences myPref = context.getSharedPreferences("my_resort_pref", 0);
        int value = myPref.getInt(key, deValue);
        return value;

    }

    public void setIntegerValuesToPreference(String key, int value) {
        SharedPreferences myPref = context.getSharedPreferences("my_resort_pref", 0);
        SharedPreferences.Editor editor = myPref.edit();
        if (editor != null) {
            editor.putInt(key, value);
            // commit writes synchronously and returns whether it succeeded, and that result is
            // ignored.
            editor.commit();
        }

    }

    public void setStringValuesToPreferences(String key, String value) {
        SharedPreferences myPref = context.getSharedPreferences("my_resort_pref", 0);
        SharedPreferences.Editor editor = myPref.edit();
        if (editor != null) {
            editor.putString(key, value);
            editor.commit();
        }

    }

    public float getSaveGameVersionNumber() {
        return (float) 2.9;
    }

    public static String printHalfStringForFloat(float value) {
        // 2.3 gives (int) 5.1 = 5, which prints "2 ½". 0.5 gives 1, the bare "½" case. 0.2 gives
        // 0, which prints "0". 3.0 gives 6, which prints "3".
        int halfValue = (int) (2 * value + 0.5); // Round to nearest half
        String result;
        if (halfValue == 1) {
            result = "\u00BD";
        } else {
            result = "" + (halfValue / 2) + ((halfValue % 2 == 1) ? " \u00BD" : "");
        }
        return result;
    }

    /**
     * size is in sp, and fontStyle is a Typeface style constant applied on top of the loaded face.
     */
    public void setFontStyle(TextView tv, int size, String fontName, int fontStyle) {
        float fontSize = size;
        int unit = TypedValue.COMPLEX_UNIT_SP;
        // A size of 0 keeps the current size; getTextSize is in pixels, so it is reapplied as
        // pixels.
        if (fontSize == 0) {
            fontSize = tv.getTextSize();
            unit = TypedValue.COMPLEX_UNIT_PX;
        }
        tv.setTypeface(getFontStyle(fontName), fontStyle);
        tv.setTextSize(unit, fontSize);
    }

    private Typeface getFontStyle(String name) {
        // name is a path inside assets; a new Typeface is built on every call.
        Typeface typeFace = Typeface.createFromAsset(context.getAssets(), name);
        return typeFace;
    }

    /**
     * Only null and "" count; a string of spaces is not empty.
     */
    public static boolean isStringEmptyOrNull(String name) {
        return name == null || "".equals(name);
    }

}
