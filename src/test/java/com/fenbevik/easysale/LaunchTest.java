package com.fenbevik.easysale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;
import com.fenbevik.easysale.utils.WebViewPool;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 启动：README 的启动命令即此测试，打印应用显示的内容 */
public class LaunchTest extends AppTest {

    @Test
    public void launcherOpensHomePage() {
        server.setVersion("200", "新版本说明", "http://download.example:48086/apk/easysale.apk");
        WebViewActivity home = launch();
        System.out.println("[start] SplashActivity -> WebViewActivity " + home.getPageName() + " " + loaded(home.webView));

        assertEquals(server.url(), SharedPreferencesUtil.getObject("server_url"));
        assertNotNull(WebViewPool.getInstance().getPreWebView("slidePopWebView"));
        assertNotNull(WebViewPool.getInstance().getZfbWebView());
        assertEquals("homePage", home.getPageName());
        assertEquals(HOME_URL, loaded(home.webView).get(0));
        pageFinished(home.webView);
        call(home.webView, "getPageNames", "", "cb_1");
        // Only the home page is open, so the page names come back as a one-element JSON array.
        assertEquals("[\"homePage\"]", answer(home.webView, "cb_1"));

        // 首页问版本：替身给的版本更新，打开更新对话框
        waitFor(() -> server.last("getAppVersion") != null);
        // The update screen may start before or after the main looper next runs. So next is read
        // once here, the looper is idled with an always-true waitFor, and then every remaining
        // started intent is printed.
        Intent dialog = next();
        waitFor(() -> true);
        for (Intent i = dialog == null ? next() : dialog; i != null; i = next()) {
            System.out.println("[start] opened " + (i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction()) + " " + i.getExtras());
        }
        System.out.println("[start] toast: " + ShadowToast.getTextOfLatestToast() + ", dialog: " + ShadowDialog.getLatestDialog());
    }
}
