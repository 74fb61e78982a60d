/*
 * Moves the pooled side page web view into this activity's DrawerLayout as its start-side drawer,
 * and opens that drawer when the page calls this handler. The constructor moves the view once and
 * sets the lock mode. Each call moves it again, since the pooled view may have been put under
 * another parent in the meantime, then opens the drawer and answers "1".
 */
package com.fenbevik.easysale.handler;

import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.ViewGroup;

import com.fenbevik.easysale.R;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.WebViewPool;

/**
 * 侧页：把预加载的侧滑页放进页面的DrawerLayout（左侧抽屉），slideStatus为1时可以滑出，否则锁住
 * 作为openSlide打开抽屉
 */
public class DrawerHandler implements BridgeHandler {
    private DrawerLayout drawerLayout;

    public DrawerHandler(WebViewActivity activity, String slideStatus) {
        drawerLayout = activity.findViewById(R.id.webViewConId);
        putSlide();
        // Only the exact string "1" lets the user swipe the drawer out. Null or any other value
        // locks it closed, but openDrawer in handler still opens it from code.
        drawerLayout.setDrawerLockMode("1".equals(slideStatus) ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    //侧滑页从原来的页面移到这个页面
    private void putSlide() {
        BridgeWebView slide = WebViewPool.getInstance().getPreWebView("slidePopWebView");
        // A view has only one parent, so it must leave its old parent before it is added here.
        // Null means the pool has no such view, and then the drawer gets nothing.
        if (slide == null || slide.getParent() == drawerLayout) {
            return;
        }
        if (slide.getParent() != null) {
            ((ViewGroup) slide.getParent()).removeView(slide);
        }
        drawerLayout.addView(slide, new DrawerLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        putSlide();
        drawerLayout.openDrawer(Gravity.START);
        function.onCallBack("1");
    }
}
