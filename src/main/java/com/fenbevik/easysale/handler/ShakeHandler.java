/*
 * Turns shake detection on or off from JS. A "type" of "1" starts a fresh ShakeUtils listener and
 * "-1" pauses it; both are answered with "1", and other values get no answer. Each detected shake
 * is posted as a Message to the Handler field, which shows a toast and calls the page's "shakeRes"
 * handler with "1".
 */
package com.fenbevik.easysale.handler;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;
import com.fenbevik.easysale.utils.ShakeUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class ShakeHandler implements BridgeHandler {
    private Activity activity;
    private BridgeWebView webView;
    private String type;

    /**
     * Holds the listener from the last start, so a later start or stop can pause it. It stays null
     * until the first "1" arrives.
     */
    private ShakeUtils mShakeUtils = null;


    public ShakeHandler(Activity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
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
        type = MapUtil.getStringMapValue(map, "type");
        if (type != null) {
            if (type.equals("1")) {
                if (mShakeUtils != null) mShakeUtils.onPause(); // 先停掉上次的监听
                mShakeUtils = new ShakeUtils(activity);
                mShakeUtils.onResume();
                mShakeUtils.setOnShakeListener(new ShakeUtils.OnShakeListener() {
                    @Override
                    public void onShake() {
                        // Routes the shake through the Handler, so the toast and the WebView call
                        // run on the Handler's looper thread.
                        Message message = handler.obtainMessage();
                        message.obj = "1";
                        handler.sendMessage(message);
                    }
                });
                callBackFunction.onCallBack("1");
            }
        }

        if (type != null) {
            // A "-1" before any start finds mShakeUtils null, pauses nothing and is still answered
            // with "1".
            if (type.equals("-1")) {
                if (mShakeUtils != null) {
                    mShakeUtils.onPause();
                }
                callBackFunction.onCallBack("1");
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the ShakeHandler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String str = (String) msg.obj;
            Toast.makeText(activity, "摇一摇", Toast.LENGTH_SHORT).show();
            webView.callHandler("shakeRes", str, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                }
            });
        }
    };
}
