/*
 * Opens ExternalLinkActivity with the page's url, title, coverUrl, header, text and imageUrl
 * copied into intent extras, plus an int showheader. It answers "1" right after starting the
 * activity. The payload is parsed as a JSON string map, so malformed JSON gives an empty map and
 * null extras.
 */
package com.fenbevik.easysale.handler;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.activity.ExternalLinkActivity;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 打开外部链接：在应用内嵌浏览器 ExternalLinkActivity 中打开页面给的 url。
 */
public class ExternalLinkHandler implements BridgeHandler {
    private WebViewActivity activity;

    public ExternalLinkHandler(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // Logs the raw payload at error level on every call.
        LogUtils.getInstance().e(data);
        Map<String, String> params = new HashMap<String, String>();
        try {
            params = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        Intent intent = new Intent(activity, ExternalLinkActivity.class);
        // Each key is copied even when it is absent, so the target activity sees a null value
        // rather than a missing extra.
        for (String key : new String[]{"url", "title", "coverUrl", "header", "text", "imageUrl"}) {
            intent.putExtra(key, MapUtil.getStringMapValue(params, key));
        }
        //是否显示头部（int）：1 显示，0 或没有时不显示
        Integer showheader = MapUtil.getIntegerMapValue(params, "showheader");
        intent.putExtra("showheader", showheader == null ? 0 : showheader);
        activity.startActivity(intent);
        function.onCallBack("1");
    }
}
