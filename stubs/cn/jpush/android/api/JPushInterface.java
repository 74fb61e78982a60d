// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service; not served by any registry).
// Plain stand-in: setting it up does nothing; no pushes arrive here.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context ctx) {
    }
}
