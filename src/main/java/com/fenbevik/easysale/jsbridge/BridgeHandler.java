package com.fenbevik.easysale.jsbridge;

/**
 * 页面调用 App 的处理器: data 为页面传来的数据, function 把结果回给页面的回调
 */
public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
