// Stand-in for JPush's cn.jpush.android.api.JPushInterface (push service; not served by any registry).
// Plain stand-in: it only remembers that the app set it up; no pushes arrive here.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static boolean debug;
    public static Context context;

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
