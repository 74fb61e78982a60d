package com.fenbevik.easysale.jsbridge;

import android.content.Context;

/**
 * 侧滑页(放在 DrawerLayout 的侧栏里, 由 WebViewPool 预加载)使用的 WebView
 */
public class BridgeWebViewSlide extends BridgeWebView {

    public BridgeWebViewSlide(Context context) {
        super(context);
    }
}
