/*
 * Two bridge handlers that share one string slot in MyApplication. Save overwrites the slot with
 * the raw payload and answers "1"; get answers with whatever was stored last.
 */
package com.fenbevik.easysale.handler;

import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;

/**
 * 全局变量：页面传来的数据原样存入MyApplication，取出时原样返回
 */
public class CacheGlobalVariableHandler {

    /**
     * Inner non-static class, so each instance needs an enclosing CacheGlobalVariableHandler to be
     * created.
     */
    public class SaveGlobalVariableHandler implements BridgeHandler {
        @Override
        public void handler(String data, CallBackFunction function) {
            MyApplication.getIns().setGlobalVariable(data);
            function.onCallBack("1");
        }
    }

    public class GetGlobalVariableHandler implements BridgeHandler {
        @Override
        public void handler(String data, CallBackFunction function) {
            function.onCallBack(MyApplication.getIns().getGlobalVariable());
        }
    }
}
