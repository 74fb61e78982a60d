/*
 * Returns the page name of every activity in MyApplication.actList, in list order, as a JSON array
 * string such as ["home","detail"]. An empty list yields "[]".
 */
package com.fenbevik.easysale.handler;

import com.google.gson.Gson;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;

import java.util.ArrayList;
import java.util.List;

public class PageNamesHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction function) {
        List<WebViewActivity> actList = MyApplication.actList;
        List<String> pageNames = new ArrayList<>();
        for (WebViewActivity a : actList) {
            pageNames.add(a.getPageName());
        }
        Gson gson = new Gson();
        String res = gson.toJson(pageNames);
        function.onCallBack(res);
    }
}
