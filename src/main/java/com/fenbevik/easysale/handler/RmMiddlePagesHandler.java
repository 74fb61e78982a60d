/*
 * Closes every page between the home page and the current one. It walks the shared activity list
 * from the end and keeps the last entry and any page named "homePage", finishing and dropping the
 * rest. It then reapplies the drawer to the current page and answers "1".
 */
package com.fenbevik.easysale.handler;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.CallBackFunction;

import java.util.List;
import java.util.ListIterator;

/**
 * 移除两页中间页
 */
public class RmMiddlePagesHandler implements BridgeHandler {
    @Override
    public void handler(String data, CallBackFunction callBackFunction) {
        List<WebViewActivity> actList = MyApplication.actList;
        ListIterator<WebViewActivity> iter = actList.listIterator();

        // Runs the iterator past the last entry, so the walk below can go backward from the newest
        // page.
        while (iter.hasNext()) {
            iter.next();
        }
        // 跳过当前页
        iter.previous();

        while (iter.hasPrevious()) {
            WebViewActivity webViewActivity = iter.previous();
            if (!webViewActivity.getPageName().equals("homePage")) {
                webViewActivity.finish();
                // iter.remove() drops the entry that previous() just returned, so each removal
                // leaves the iterator ready for the next earlier page.
                iter.remove();
            }
        }
        // 设置侧滑
        WebViewActivity currentActivity = actList.get(actList.size() - 1);
        if (currentActivity.getSlideStatus() != null) {
            if (currentActivity.getSlideStatus().equals("1")) {
                new DrawerHandler(currentActivity, currentActivity.getSlideStatus());
            }
        }
        callBackFunction.onCallBack("1");
    }
}
