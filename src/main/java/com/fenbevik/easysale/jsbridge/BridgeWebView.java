package com.fenbevik.easysale.jsbridge;

import android.content.Context;
import android.util.AttributeSet;

import com.fenbevik.easysale.utils.LogUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * 带 JS 桥的 X5 WebView. 消息为 JSON: handlerName, data, callbackId, responseId, responseData.
 * 页面 -> App: 页面加载 yy://__QUEUE_MESSAGE__/, App 加载 _fetchQueue(), 页面再加载 yy://return/_fetchQueue/[消息数组]
 * App -> 页面: 加载 javascript:WebViewJavascriptBridge._handleMessageFromNative('消息');
 * 均通过 loadUrl, 须在主线程调用.
 */
public class BridgeWebView extends WebView {
    public static final String JS_FILE = "WebViewJavascriptBridge.js";
    static final String YY_SCHEMA = "yy://";
    static final String YY_RETURN_DATA = "yy://return/_fetchQueue/";
    static final String JS_FETCH_QUEUE = "javascript:WebViewJavascriptBridge._fetchQueue();";

    /**
     * Handlers keyed by handlerName; registering the same name again replaces the earlier handler.
     */
    private Map<String, BridgeHandler> messageHandlers = new HashMap<>();
    /**
     * App callbacks waiting for a page answer, keyed by callbackId. Each is removed when its
     * answer arrives, so it runs at most once; unanswered ones stay here.
     */
    private Map<String, CallBackFunction> responseCallbacks = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    // 第一个页面加载完成前要发给页面的消息, 加载完成后置为 null
    private List<String> startupMessages = new ArrayList<>();
    /**
     * Counter used in callback ids. The first callHandler with a callback gets JAVA_CB_1_ followed
     * by the current millis.
     */
    private long uniqueId = 0;

    public BridgeWebView(Context context) {
        super(context);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        messageHandlers.put(handlerName, handler);
    }

    /** 调用页面注册的 handler, 页面的回应交给 callBack */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        JsonObject m = new JsonObject();
        m.addProperty("handlerName", handlerName);
        m.addProperty("data", data);
        if (callBack != null) {
            String callbackId = "JAVA_CB_" + (++uniqueId) + "_" + System.currentTimeMillis();
            responseCallbacks.put(callbackId, callBack);
            m.addProperty("callbackId", callbackId);
        }
        queueMessage(m);
    }

    private void queueMessage(JsonObject m) {
        // The field stays non-null until the first onPageLoaded, so messages sent before then keep
        // their order as JSON text.
        if (startupMessages != null) {
            startupMessages.add(m.toString());
        } else {
            dispatchMessage(m.toString());
        }
    }

    private void dispatchMessage(String json) {
        // 放进 JS 单引号字符串: 转义反斜杠、引号、换行; % 写成 \x25, 免得 javascript: URL 被解码
        String s = json.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\\"")
                .replace("\n", "\\n").replace("\r", "\\r").replace("%", "\\x25");
        // Example: the JSON {"d":"5%"} is sent as _handleMessageFromNative('{\"d\":\"5\x25\"}');
        // and the JS string literal turns it back into the original text.
        loadUrl("javascript:WebViewJavascriptBridge._handleMessageFromNative('" + s + "');");
    }

    /** 页面加载完成: 注入桥的 JS, 发出等待中的消息 */
    void onPageLoaded() {
        // The \A delimiter matches only at the start of input, so next() returns the whole asset
        // as one string. A missing asset is only logged, and the queued messages are still
        // flushed.
        try (Scanner js = new Scanner(getContext().getAssets().open(JS_FILE), "UTF-8")) {
            loadUrl("javascript:" + js.useDelimiter("\\A").next());
        } catch (Exception e) {
            LogUtils.getInstance().e("inject " + JS_FILE + ": " + e.getMessage());
        }
        // The field is set to null before dispatching, so this flush happens only once. From then
        // on queueMessage sends each message directly.
        if (startupMessages != null) {
            List<String> list = startupMessages;
            startupMessages = null;
            for (String m : list) {
                dispatchMessage(m);
            }
        }
    }

    /** 处理页面 _fetchQueue 返回的消息数组 */
    void handleMessages(String json) {
        try {
            // Malformed text throws JsonParseException, and a non-array or non-object element
            // throws IllegalStateException. Both are caught below: elements already handled stay
            // handled, and the rest of the batch is dropped.
            JsonArray list = JsonParser.parseString(json).getAsJsonArray();
            for (JsonElement e : list) {
                JsonObject m = e.getAsJsonObject();
                String responseId = str(m, "responseId");
                // A responseId marks the page's answer to callHandler. An unknown or already used
                // id is ignored.
                if (responseId != null) {
                    // 页面对 App callHandler 的回应
                    CallBackFunction f = responseCallbacks.remove(responseId);
                    if (f != null) {
                        f.onCallBack(str(m, "responseData"));
                    }
                    continue;
                }
                final String callbackId = str(m, "callbackId");
                // The answer is handed to the handler. Without a callbackId from the page,
                // answering does nothing. Replies go through queueMessage, so they wait if the
                // page has not loaded yet.
                CallBackFunction answer = new CallBackFunction() {
                    @Override
                    public void onCallBack(String data) {
                        if (callbackId == null) {
                            return;
                        }
                        JsonObject r = new JsonObject();
                        r.addProperty("responseId", callbackId);
                        r.addProperty("responseData", data);
                        queueMessage(r);
                    }
                };
                // A missing or unknown handlerName falls back to defaultHandler.
                BridgeHandler handler = messageHandlers.get(str(m, "handlerName"));
                (handler != null ? handler : defaultHandler).handler(str(m, "data"), answer);
            }
        } catch (JsonParseException | IllegalStateException e) {
            LogUtils.getInstance().e("bridge message: " + json + " " + e.getMessage());
        }
    }

    // 字段值: 字符串原样, 对象/数组转为 JSON 文本, 没有则 null
    private static String str(JsonObject m, String key) {
        JsonElement e = m.get(key);
        // Example: "x" gives x, 5 gives "5", {"k":1} gives its JSON text, and JSON null or an
        // absent key gives null.
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }
}
