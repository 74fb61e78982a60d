/*
 * Walks the activity list from the newest entry down, finishing and removing each activity until
 * it reaches the WebViewActivity named homePage, which stays open. If that page's slide status is
 * "1", a DrawerHandler is built for it. If there is no home page, every listed activity is closed.
 */
package com.fenbevik.easysale.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.handler.DrawerHandler;

import java.util.List;

/**
 * action.firstpage：回到首页，关闭首页之上的所有Activity
 */
public class EmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Activity> list = MyApplication.emactList;
        // Iterating backwards keeps the remaining indexes valid while entries are being removed.
        for (int i = list.size() - 1; i >= 0; i--) {
            Activity activity = list.get(i);
            if (activity instanceof WebViewActivity && "homePage".equals(((WebViewActivity) activity).getPageName())) {
                WebViewActivity home = (WebViewActivity) activity;
                if ("1".equals(home.getSlideStatus())) {
                    new DrawerHandler(home, home.getSlideStatus());
                }
                return;
            }
            activity.finish();
            list.remove(i);
            MyApplication.actList.remove(activity);
        }
    }
}
