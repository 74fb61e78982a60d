/*
 * Intercepts bridge navigation from the page. A URL starting with YY_SCHEMA is decoded, then
 * either handed to BridgeWebView.handleMessages or answered by loading JS_FETCH_QUEUE. Other URLs
 * fall through to the default handling. onPageFinished tells the view that its page has loaded.
 */
package com.fenbevik.easysale.jsbridge;

import com.fenbevik.easysale.utils.LogUtils;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URLDecoder;

/**
 * 拦截页面发来的 yy:// 消息; 页面加载完成时注入桥的 JS 并发出等待中的消息
 */
public class BridgeWebViewClient extends WebViewClient {
    private BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(BridgeWebView.YY_SCHEMA)) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        try {
            // Decoding happens before the prefix test; if decoding fails, the raw URL is still
            // matched below.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            LogUtils.getInstance().e("bridge url decode: " + e.getMessage());
        }
        if (url.startsWith(BridgeWebView.YY_RETURN_DATA)) {
            // yy://return/_fetchQueue/[消息...]
            webView.handleMessages(url.substring(BridgeWebView.YY_RETURN_DATA.length()));
        } else {
            // yy://__QUEUE_MESSAGE__/ 页面有消息, 去取
            webView.loadUrl(BridgeWebView.JS_FETCH_QUEUE);
        }
        // Returning true stops the WebView from navigating to the bridge URL.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.onPageLoaded();
    }
}
