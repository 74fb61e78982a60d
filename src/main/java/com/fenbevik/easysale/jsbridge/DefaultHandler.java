/*
 * Fallback handler that logs the payload at error level and replies with a fixed text.
 */
package com.fenbevik.easysale.jsbridge;

import com.fenbevik.easysale.utils.LogUtils;

/**
 * 默认处理器: 处理没有指定 handlerName(或名字未注册)的消息, 回应页面的回调
 */
public class DefaultHandler implements BridgeHandler {

    @Override
    public void handler(String data, CallBackFunction function) {
        LogUtils.getInstance().e("DefaultHandler:" + data);
        function.onCallBack("DefaultHandler response data");
    }
}
