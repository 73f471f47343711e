/*
 * Keeps the user's phone number and the last update download id in the private "order" preferences
 * file.
 */
package com.dordara.shoporder.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {

    private static String PREFERENCES_NAME = "order";
    private static String PHONE_NUMBER = "phone_number";
    private static String DL_ID = "id";

    public static void savePhone(Context context, String phoneNumber) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putString(PHONE_NUMBER, phoneNumber).apply();
    }

    public static String getPhone(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns null until a phone number has been saved.
        return preferences.getString(PHONE_NUMBER, null);
    }

    /**
     * Called by UpdateManager.download with the id DownloadManager assigns; apply writes to disk
     * asynchronously.
     */
    public static void saveDownloadId(Context context, long downloadId) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putLong(DL_ID, downloadId).apply();
    }

    public static long getDownloadId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // -1 means no download id has been saved.
        return preferences.getLong(DL_ID, -1L);
    }

}
