/*
 * Clears the pooled web views' cache, then the memory and disk image caches, and answers "1" to
 * the page.
 */
package com.fenbevik.easysale.handler;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.WebViewPool;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 清除缓存：网页缓存和图片缓存
 */
public class ClearCacheHandler implements BridgeHandler {
    public ClearCacheHandler(WebViewActivity activity) {
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        WebViewPool.getInstance().clearCache();
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        // The reply is sent only after all three clears have returned.
        function.onCallBack("1");
    }
}
