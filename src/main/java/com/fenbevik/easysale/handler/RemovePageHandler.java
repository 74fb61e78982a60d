/*
 * Closes pages on the app's activity stack, MyApplication.actList. An empty or "0" type closes the
 * top page. Any other type finishes pages from the top down until it reaches the one with the
 * given pageName. It then sends {"pageName": name of this handler's activity} to the new top
 * page's web view through the JavaScript handler "pageNameRes", rebuilds the drawer for that page
 * if its slideStatus is "1", and answers "1".
 */
package com.fenbevik.easysale.handler;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class RemovePageHandler implements BridgeHandler {
    private WebViewActivity activity;
    private BridgeWebView webView;
    private BridgeWebView toWebView;
    private List<WebViewActivity> actList;

    public RemovePageHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        actList = MyApplication.actList;
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        try {
            params = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }

        String type = MapUtil.getStringMapValue(params, "type");
        String pageName = MapUtil.getStringMapValue(params, "pageName");

        Map<String, String> map = new HashMap<String, String>();


        if (type == null || type.equals("") || type.equals("0")) {

            // Removes the last list entry but finishes this handler's own activity, so the list
            // stays consistent only when the calling page is the top one.
            int index = actList.size() - 1;
            if (index > -1) {
                actList.remove(index);
                map.put("pageName", this.activity.getPageName());
                this.activity.finish();
            }

        } else {
            //任意一页
            boolean issure = false;
            // Checks first that the target exists, so an unknown name finishes nothing and answers
            // "0".
            for (WebViewActivity a : actList) {
                if (a.getPageName().equals(pageName)) {
                    issure = true;
                    break;
                }
            }

            if (!issure) {
                function.onCallBack("0");
                return;
            }

            map.put("pageName", this.activity.getPageName());

            // Moves the iterator to the end so that the loop below can walk backwards from the
            // top.
            ListIterator<WebViewActivity> iter = actList.listIterator();
            while (iter.hasNext())
                iter.next();


            //反向迭代
            while (iter.hasPrevious()) {
                WebViewActivity a = iter.previous();
                // For example, with pages [A, B, C] and pageName A, C and then B are finished and
                // removed, and A stays on top. With duplicate names, the walk stops at the topmost
                // match.
                if (!a.getPageName().equals(pageName)) {
                    a.finish();
                    iter.remove();
                } else {
                    break;
                }
            }
        }

        int index = actList.size() - 1;

        // If no pages remain, the method returns without notifying the page or calling function.
        if (index < 0) {
            return;
        }

        // toWebView is set before the message is posted because handleMessage reads it later. A
        // later call can overwrite it first.
        toWebView = actList.get(actList.size() - 1).getWebView();

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.obj = gson.toJson(map);

            handler.sendMessage(msg);
        }

        WebViewActivity topActivity = actList.get(actList.size() - 1);
        if (topActivity.getSlideStatus() != null) {
            if (topActivity.getSlideStatus().equals("1")) {
                // Only a top page whose slideStatus is "1" gets a DrawerHandler built for it.
                new DrawerHandler(topActivity, topActivity.getSlideStatus());
            }
        }

        function.onCallBack("1");
    }

    /**
     * Delivers the JSON {"pageName": ...} to the top page's web view. The reply is only printed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String res = (String) msg.obj;
            System.out.println(toWebView.getUrl());
            toWebView.callHandler("pageNameRes", res, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    System.out.println("==============================:" + data);
                }
            });
        }
    };
}
