package com.fenbevik.easysale.jsbridge;

/**
 * 回调: 把数据交给对方(页面或 App)的回调函数
 */
public interface CallBackFunction {
    void onCallBack(String data);
}
