package com.fenbevik.easysale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.server.EsServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * 测试基类：服务端替身在本机运行，应用的 server_url 指向它；像桌面一样从启动页启动应用；
 * 页面一侧用 yy:// URL 经 web view 的 client 调用 App，App 一侧读 web view 加载的 URL。
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public abstract class AppTest {
    protected static final String HOME_URL = "https://store.example/es-app/homePage";
    protected static EsServer server;

    /** 每个测试类一个替身，在应用创建前启动，server_url 指向它 */
    @BeforeClass
    public static void startServer() throws java.io.IOException {
        server = EsServer.start(0);
        System.setProperty("server_url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** 记下 App 加载进 web view 的每个 URL */
    @Implements(android.webkit.WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * One list per shadowed web view, in load order. It includes javascript: URLs, so tests
         * see both page loads and every bridge message.
         */
        final List<String> urls = new ArrayList<>();
        /** App 是否打开过 web view 的远程调试 */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Once enabled, the flag stays true: a later call with false does not clear it.
            debugging |= enabled;
        }

        @Implementation
        protected void loadUrl(String url) {
            urls.add(url);
            // Records first, then keeps the normal shadow behavior.
            super.loadUrl(url);
        }
    }

    /** FileProvider 把外部存储的根缓存在静态表里，而 Robolectric 每个测试换一个外部存储目录 */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // Reads the private static field by reflection and clears it before each test.
        java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void clearPages() {
        // These page lists are static and outlive a single test; clearing them keeps one test's
        // open pages out of the next.
        MyApplication.actList.clear();
        MyApplication.emactList.clear();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** 从 manifest 的启动页启动应用，答打开的首页 */
    protected static WebViewActivity launch() {
        return launch(new Intent());
    }

    /** 带着 extras 的 intent（如通知、链接）从启动页启动应用，答它打开的页 */
    protected static WebViewActivity launch(Intent extras) {
        // Builds the same MAIN/LAUNCHER intent a home screen uses, limited to this package, and
        // resolves it to the manifest's launcher activity.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        ResolveInfo launcher = app().getPackageManager().resolveActivity(main, 0);
        // Creates the launcher activity, then opens the next activity it started and returns it.
        // That activity must be a WebViewActivity.
        open(main.setClassName(app(), launcher.activityInfo.name).putExtras(extras));
        return open(next());
    }

    /** 应用启动的下一个 activity 的 intent */
    protected static Intent next() {
        // Removes and returns the oldest started intent not yet read; null when none remain.
        return shadowOf(app()).getNextStartedActivity();
    }

    /** 像系统一样创建并显示 intent 指向的 activity */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            // The intent's component decides the activity class. An intent without a component
            // throws NullPointerException here.
            Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start, resume and visible, as the system
            // would.
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static android.webkit.WebView sys(BridgeWebView w) {
        // The cast expects the X5 view's underlying view to be the system WebView, which
        // RecordingWebView shadows.
        return (android.webkit.WebView) w.getView();
    }

    private static WebViewClient client(BridgeWebView w) {
        return shadowOf(sys(w)).getWebViewClient();
    }

    /** web view 加载过的 URL，依次 */
    protected static List<String> loaded(BridgeWebView w) {
        return ((RecordingWebView) Shadow.extract(sys(w))).urls;
    }

    protected static String lastLoaded(BridgeWebView w) {
        List<String> urls = loaded(w);
        // Null before anything is loaded.
        return urls.isEmpty() ? null : urls.get(urls.size() - 1);
    }

    /** 页面加载完成 */
    protected static void pageFinished(BridgeWebView w) {
        // Reports the last loaded URL as finished, as the system would after a load.
        client(w).onPageFinished(sys(w), lastLoaded(w));
    }

    /** 页面调用 App 的 handler，如页面的 callHandler（callbackId 为 null 则不要回应） */
    protected static void call(BridgeWebView w, String handlerName, String data, String callbackId) {
        JsonObject m = new JsonObject();
        m.addProperty("handlerName", handlerName);
        m.addProperty("data", data);
        // A null callbackId is added as JSON null. The bridge's str reads that as absent, so the
        // app sends no answer.
        m.addProperty("callbackId", callbackId);
        pageSends(w, "[" + m + "]");
    }

    /** 页面发出消息队列：先发信号，App 取队列，页面交回 JSON 数组 */
    protected static void pageSends(BridgeWebView w, String queueJson) {
        // The queue signal must make the app load _fetchQueue; otherwise the assertion fails here,
        // before the data is sent.
        client(w).shouldOverrideUrlLoading(sys(w), "yy://__QUEUE_MESSAGE__/");
        assertEquals("javascript:WebViewJavascriptBridge._fetchQueue();", lastLoaded(w));
        try {
            client(w).shouldOverrideUrlLoading(sys(w), "yy://return/_fetchQueue/"
                    + URLEncoder.encode(queueJson, "UTF-8").replace("+", "%20"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    /** App 发给页面的消息（按页面 JS 读字符串字面量的方式解开转义） */
    protected static List<JsonObject> sent(BridgeWebView w) {
        String prefix = "javascript:WebViewJavascriptBridge._handleMessageFromNative('";
        List<JsonObject> list = new ArrayList<>();
        for (String url : loaded(w)) {
            if (url.startsWith(prefix)) {
                // Drops the prefix and the trailing "');" (three characters), leaving only the
                // string literal's body.
                list.add(JsonParser.parseString(unescape(url.substring(prefix.length(), url.length() - 3))).getAsJsonObject());
            }
        }
        return list;
    }

    /**
     * Undoes dispatchMessage's escaping: \x and two hex digits become that character, \n and \r
     * become line breaks, and any other escaped character stands for itself. For example, \'
     * becomes '.
     */
    static String unescape(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '\\') {
                b.append(c);
                continue;
            }
            c = s.charAt(++i);
            if (c == 'x') {
                b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                // Skips the two hex digits already read.
                i += 2;
            } else {
                b.append(c == 'n' ? '\n' : c == 'r' ? '\r' : c);
            }
        }
        return b.toString();
    }

    /** App 最后一次调用页面的 handlerName 的 data；没有则 null */
    protected static String sentData(BridgeWebView w, String handlerName) {
        String data = null;
        for (JsonObject m : sent(w)) {
            // Later matches overwrite earlier ones, so the newest call wins.
            if (m.has("handlerName") && handlerName.equals(m.get("handlerName").getAsString())) {
                data = m.get("data").isJsonNull() ? null : m.get("data").getAsString();
            }
        }
        return data;
    }

    /** App 对页面 callbackId 的回应；没有则 null */
    protected static String answer(BridgeWebView w, String callbackId) {
        String data = null;
        for (JsonObject m : sent(w)) {
            if (m.has("responseId") && callbackId.equals(m.get("responseId").getAsString())) {
                // The app sends a null answer as JSON null, which maps to null here.
                data = m.get("responseData").isJsonNull() ? null : m.get("responseData").getAsString();
            }
        }
        return data;
    }

    /** 让主线程处理完消息，等到条件成立（最多 10 秒，后台线程与服务端替身有时间作答） */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs all due main-looper tasks before the check, so results posted from background
            // threads are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // A short sleep gives background threads and the server time without spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
