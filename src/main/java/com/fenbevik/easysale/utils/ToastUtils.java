/*
 * Shows short toast messages; Toast needs a thread with a Looper, normally the main thread.
 */
package com.fenbevik.easysale.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showShortToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
