/*
 * Parses the JS payload into a string map and applies the color chosen by its "type" to the window
 * of the activity given at construction. Nothing changes below API 21.
 */
package com.fenbevik.easysale.handler;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.R;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**         设置状态栏
 * Js调用的时候action值为
 * {"type":"1"}   colorPrimaryDark
 * <p>
 * {"type":"2"}   橙色
 */

public class SetStatusBarColor implements BridgeHandler {

    private Activity activity;
    private String type;


    public SetStatusBarColor(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void handler(String data, CallBackFunction callBackFunction) {
        Gson gson = new Gson();
        Map<String, String> map = new HashMap<>();
        try {
            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            map = gson.fromJson(data, type);
        } catch (JsonSyntaxException e) {

        }

        // Kept in a field, so it holds the value from the latest call.
        type = MapUtil.getStringMapValue(map, "type");

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                // setStatusBarColor only takes effect when the window draws the system bar
                // backgrounds itself, so this flag is added before the color is set. A missing
                // "type" leaves type null, so equals throws, the catch below prints the trace, and
                // the color is left as it was.
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (type.equals("1")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.colorPrimaryDark));
                } else if (type.equals("2")) {
                    window.setStatusBarColor(activity.getResources().getColor(R.color.color_FDB072));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
