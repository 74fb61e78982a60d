/*
 * Closes pages by name. Every activity in the shared list whose page name appears in the payload's
 * name list is finished and removed. If one of them was on top of the list when it was removed,
 * the drawer is reapplied to whichever page is on top afterwards. Bad JSON or a missing name list
 * is answered with "1" straight away.
 */
package com.fenbevik.easysale.handler;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.dto.RmPageByNameBean;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;

import java.util.List;

/**
 * 根据页面名移除页面
 */
public class RmPageByNmHandler implements BridgeHandler {
    private RmPageByNameBean rmPageByNameBean;

    @Override
    public void handler(String data, CallBackFunction callBackFunction) {

        Gson gson = new Gson();
        rmPageByNameBean = null; // 不沿用上次的参数
        try {
            rmPageByNameBean = gson.fromJson(data, RmPageByNameBean.class);
        } catch (JsonSyntaxException e) {
        }
        if (rmPageByNameBean == null || rmPageByNameBean.getPageName() == null) {
            callBackFunction.onCallBack("1");
            return;
        }

        boolean firstPage = false;
        List<WebViewActivity> actList = MyApplication.actList;
        int sizeSub = actList.size() - 1;
        // Walks from the end toward index 0, so removing entry i never shifts the indices still to
        // be visited.
        for (int i = sizeSub; i >= 0; i--) {
            WebViewActivity webViewActivity = actList.get(i);
            for (String pageName : rmPageByNameBean.getPageName()) {
                if (webViewActivity.getPageName().equals(pageName)) {
                    // Compares with the size at this moment, so after earlier removals the new top
                    // also counts. For example, with size 3, removing index 2 leaves size 2, and a
                    // match at index 1 then also sets firstPage.
                    if (i == actList.size() - 1)  //  判断是否移除到当首页
                        firstPage = true;
                    webViewActivity.finish();
                    actList.remove(webViewActivity);
                    // Stops at the first matching name, so each activity is finished and removed
                    // at most once.
                    break;
                }
            }
        }

        if (firstPage) {
            if ((actList.size()-1)<0){
                return;
            }
            // 设置侧滑
            WebViewActivity lastStackActivity = actList.get(actList.size()-1);
            if (lastStackActivity.getSlideStatus() != null) {
                if (lastStackActivity.getSlideStatus().equals("1")) {
                    new DrawerHandler(lastStackActivity, lastStackActivity.getSlideStatus());
                }
            }
        }
        callBackFunction.onCallBack("1");
    }
}
