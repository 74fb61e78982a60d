/*
 * Opens a new WebViewActivity when the page asks for one. The JSON payload is parsed into a string
 * map, and its url, pageName, slideStatus and value are copied into intent extras under the same
 * keys. The new activity is started from the calling activity, and the page gets "1" back.
 */
package com.fenbevik.easysale.handler;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

public class InitHandler implements BridgeHandler {
    private WebViewActivity activity;

    public InitHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtils.getInstance().e(data);
        Gson gson = new Gson();
        Map<String, String> params = new HashMap<String, String>();
        // If the JSON is malformed, the exception leaves params as the empty HashMap, so the
        // lookups below find no keys. Gson returns null rather than throwing when data is null or
        // empty.
        try {
            params = gson.fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        String url = MapUtil.getStringMapValue(params, "url");
        String pageName = MapUtil.getStringMapValue(params, "pageName");
        String slideStatus = MapUtil.getStringMapValue(params, "slideStatus");
        String value = MapUtil.getStringMapValue(params, "value");
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("pageName", pageName);
        intent.putExtra("slideStatus", slideStatus);
        intent.putExtra("value",value);
        // The callback fires as soon as the activity is started, without waiting for the new page
        // to load.
        activity.startActivity(intent);
        function.onCallBack("1");
    }
}
