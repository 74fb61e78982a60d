/*
 * When the page reports that it has initialised, this handler pushes the value captured at
 * construction back into the same web view through the JavaScript handler "pageInitRes", then
 * acknowledges with "1". Both the incoming data and the page's reply are only logged.
 */
package com.fenbevik.easysale.handler;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.LogUtils;

public class InitSucceedHandler implements BridgeHandler{
    private WebViewActivity webViewActivity;
    private BridgeWebView webView;
    private String value;

    public InitSucceedHandler(WebViewActivity webViewActivity,BridgeWebView webView,String value) {
        this.value = value;
        this.webView = webView;
        this.webViewActivity = webViewActivity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtils.getInstance().e("5555555555:"+data);

        webView.callHandler("pageInitRes", value, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                LogUtils.getInstance().e("888888"+data);
            }
        });
        // The acknowledgement goes out immediately, not after pageInitRes answers.
        function.onCallBack("1");
    }

}
