/*
 * Bridge handlers for a key-value store kept through SPUtils. Each handler parses its payload as a
 * JSON string map through parse, then saves, reads or removes the entry named by key. Save and
 * delete always answer "1"; get answers with the stored string and passes "" as the default.
 */
package com.fenbevik.easysale.handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.MapUtil;
import com.fenbevik.easysale.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * H5本地数据：{key, value} 存入、取出、删除
 */
public class CacheHandler {

    /**
     * Returns an empty map for malformed JSON, because the exception is swallowed and the map
     * built beforehand is kept.
     */
    private Map<String, String> parse(String data) {
        Map<String, String> params = new HashMap<String, String>();
        try {
            params = new Gson().fromJson(data, new TypeToken<Map<String, String>>() {
            }.getType());
        } catch (JsonSyntaxException e) {

        }
        return params;
    }

    public class SaveHandler implements BridgeHandler {
        @Override
        public void handler(String data, CallBackFunction function) {
            Map<String, String> params = parse(data);
            String key = MapUtil.getStringMapValue(params, "key");
            // When there is no key nothing is written, but the page still gets "1" below.
            if (key != null) {
                SPUtils.put(MyApplication.getIns(), key, MapUtil.getStringMapValue(params, "value"));
            }
            function.onCallBack("1");
        }
    }

    public class GetHandler implements BridgeHandler {
        @Override
        public void handler(String data, CallBackFunction function) {
            String key = MapUtil.getStringMapValue(parse(data), "key");
            // Values written by SaveHandler are strings, and this cast relies on that; "" is the
            // default handed to SPUtils.
            function.onCallBack((String) SPUtils.get(MyApplication.getIns(), key, ""));
        }
    }

    public class DeleteHandler implements BridgeHandler {
        @Override
        public void handler(String data, CallBackFunction function) {
            SPUtils.remove(MyApplication.getIns(), MapUtil.getStringMapValue(parse(data), "key"));
            function.onCallBack("1");
        }
    }
}
