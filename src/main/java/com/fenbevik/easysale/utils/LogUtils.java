/*
 * Singleton that logs each message at error level under one tag; String.valueOf turns a null
 * message into the text null.
 */
package com.fenbevik.easysale.utils;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "easysale";
    private static LogUtils instance = new LogUtils();

    public static LogUtils getInstance() {
        return instance;
    }

    public void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
