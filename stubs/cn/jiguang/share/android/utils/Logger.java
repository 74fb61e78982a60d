// Stand-in for JShare's cn.jiguang.share.android.utils.Logger: debug log.
package cn.jiguang.share.android.utils;

import android.util.Log;

public class Logger {
    public static void dd(String tag, String msg) {
        Log.d(tag, msg);
    }
}
