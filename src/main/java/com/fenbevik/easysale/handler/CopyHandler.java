/*
 * Puts the page's text field on the system clipboard as plain text labelled "text", then answers
 * "1". The payload is parsed as a JSON string map, and malformed JSON leaves that map empty.
 */
package com.fenbevik.easysale.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 文本复制：页面的text放到剪贴板
 */
public class CopyHandler implements BridgeHandler {
    /**
     * Used only to reach the clipboard system service.
     */
    private WebViewActivity activity;

    public CopyHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        // The clipboard service is looked up from the activity on every call rather than cached.
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", MapUtil.getStringMapValue(params, "text")));
        // Answers "1" whether or not the payload had a text field.
        function.onCallBack("1");
    }
}
