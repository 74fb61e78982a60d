/*
 * Lets the page switch the hosting WebViewActivity's back handling on or off. The JSON field
 * "type" equal to "1" calls setBack(true); any other value, including a missing field or malformed
 * JSON, calls setBack(false). The page always gets "1" back.
 */
package com.fenbevik.easysale.handler;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class NotBackHandler implements BridgeHandler {
    private WebViewActivity activity;
    private BridgeWebView webView;
    private String type;

    public NotBackHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtils.getInstance().e("NotBackHandler:" + data);
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }

        type = MapUtil.getStringMapValue(params, "type");

        // For example, {"type":"1"} enables back, while {"type":"0"}, {} or unparsable text
        // disables it.
        if ("1".equals(type)) {
            activity.setBack(true);
        } else {
            activity.setBack(false);
        }
        function.onCallBack("1");
    }


    /**
     * Applies the same "1" versus anything-else mapping to a String carried in msg.obj. A message
     * whose obj is null would throw here.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String data = (String) msg.obj;
            if (data.equals("1")) {
                activity.setBack(true);
            } else {
                activity.setBack(false);
            }
        }
    };
}
