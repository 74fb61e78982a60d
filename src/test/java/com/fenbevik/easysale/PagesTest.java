/*
 * Robolectric tests cover the page stack and the bridge handlers around it. They open, remove and
 * list pages by name, hold the back key, send data between pages and the slide page, and share
 * cache and global values. Other tests cover the drawer and popups, cleanup on destroy, dealer
 * info from the permission service, background state, the first-page broadcast, the clipboard, the
 * status bar, sensors and malformed JSON. Pages are opened as a page would open them, with
 * pageInit, and page() follows the started intent and finishes loading. The slide page is one
 * pooled web view that is moved into whichever page's drawer or popup is current, so several tests
 * check its parent.
 */
package com.fenbevik.easysale;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenbevik.easysale.activity.SplashActivity;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.service.GetPermissionService;
import com.fenbevik.easysale.utils.ACache;
import com.fenbevik.easysale.utils.WebViewPool;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

/** 页面、侧页、缓存与设备 */
public class PagesTest extends AppTest {
    /**
     * Base of every test page url. Page names double as the last path segment.
     */
    private static final String U = "https://store.example/es-app/";
    /**
     * Static, so ids keep growing across tests; each callback id only has to differ from every
     * earlier one.
     */
    private static int ids;

    private static WebViewActivity home() {
        // Granted before launch so the home page starts holding location, phone state and storage.
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        WebViewActivity h = launch();
        pageFinished(h.webView);
        // The pooled slide web view gets its own load-finished step, because handlers that talk to
        // it need a loaded page.
        pageFinished(slide());
        return h;
    }

    private static BridgeWebView slide() {
        return WebViewPool.getInstance().getPreWebView("slidePopWebView");
    }

    private static String j(String... kv) {
        JsonObject o = new JsonObject();
        // Reads arguments as key, value pairs and stores every value as a JSON string, e.g.
        // j("type", "1") gives {"type":"1"}. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        return o.toString();
    }

    /** 页面调用 handler，答 App 的回应 */
    private static String ask(WebViewActivity a, String handler, String data) {
        String id = "cb" + (++ids);
        call(a.webView, handler, data, id);
        // Runs posted main-thread work so a handler that answers asynchronously has answered
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return answer(a.webView, id);
    }

    /** 页面以 pageInit 打开新页，像系统一样跟进 */
    private static WebViewActivity page(WebViewActivity from, String name, String slideStatus) {
        // pageInit answers "1" before the new page exists; the page is created only when the
        // started intent is opened.
        assertEquals("1", ask(from, "pageInit", j("url", U + name, "pageName", name, "slideStatus", slideStatus, "value", "v")));
        WebViewActivity p = open(next());
        pageFinished(p.webView);
        return p;
    }

    private static String names(WebViewActivity a) {
        return ask(a, "getPageNames", "");
    }

    private static boolean closed(WebViewActivity a) {
        return a.isFinishing();
    }

    private static DrawerLayout drawer(WebViewActivity a) {
        return a.findViewById(R.id.webViewConId);
    }

    private static void back(WebViewActivity a) {
        // A full press, down then up, since back handling may react to either event.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void pageInitOpensPageAndReadyGivesItsValue() {
        WebViewActivity h = home();
        // The value is itself JSON text; it must come back verbatim once the new page calls ready.
        call(h.webView, "pageInit", j("url", U + "a", "pageName", "a", "slideStatus", "1", "value", "{\"id\":7}"), null);
        Intent i = next();
        assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("1", i.getStringExtra("slideStatus"));
        WebViewActivity a = open(i);
        assertEquals(U + "a", lastLoaded(a.webView));
        assertEquals("a", a.getPageName());
        pageFinished(a.webView);
        call(a.webView, "ready", "", null);
        assertEquals("{\"id\":7}", sentData(a.webView, "pageInitRes"));
    }

    @Test
    public void pageRemoveClosesPagesAndTellsTheTopPage() {
        WebViewActivity h = home(), a = page(h, "a", "1"), b = page(a, "b", "0"), c = page(b, "c", "0");
        // Type "1" with a name closes every page above "a" and keeps "a".
        assertEquals("1", ask(c, "pageRemove", j("type", "1", "pageName", "a")));
        assertTrue(closed(b) && closed(c));
        assertFalse(closed(a));
        // "a" learns which page had been on top, "c", not the page that sent the call.
        assertEquals("{\"pageName\":\"c\"}", sentData(a.webView, "pageNameRes"));
        // "a" was opened with slideStatus "1", so the slide page moves back into its drawer once
        // it is on top again.
        assertSame(drawer(a), slide().getParent());
        // With no type or name, pageRemove closes the calling page itself, and home is told "a"
        // left.
        assertEquals("1", ask(a, "pageRemove", "{}"));
        assertTrue(closed(a));
        assertEquals("{\"pageName\":\"a\"}", sentData(h.webView, "pageNameRes"));
        assertEquals("[\"homePage\"]", names(h));
    }

    @Test
    public void rmPageByNameAndRmMiddlePages() {
        WebViewActivity h = home(), a = page(h, "a", "0"), b = page(a, "b", "1"), c = page(b, "c", "0"), d = page(c, "d", "0");
        assertEquals("[\"homePage\",\"a\",\"b\",\"c\",\"d\"]", names(d));
        // pageName may be an array. Both named pages close, and the slide page returns to "b", the
        // nearest page opened with slideStatus "1".
        assertEquals("1", ask(d, "rmPageByName", "{\"pageName\":[\"c\",\"d\"]}"));
        assertTrue(closed(c) && closed(d));
        assertEquals("[\"homePage\",\"a\",\"b\"]", names(b));
        assertSame(drawer(b), slide().getParent());
        WebViewActivity e = page(b, "e", "0");
        // Closes every page between home and the caller, keeping both ends.
        assertEquals("1", ask(e, "rmMiddlePages", ""));
        assertTrue(closed(a) && closed(b));
        assertFalse(closed(h) || closed(e));
        assertEquals("[\"homePage\",\"e\"]", names(e));
    }

    @Test
    @SuppressWarnings("removal")
    public void notBackHoldsTheBackKeyAndHomeBackTwiceLeaves() {
        WebViewActivity h = home(), a = page(h, "a", "0");
        // Type "1" makes the page ignore the back key until type "0" is sent.
        assertEquals("1", ask(a, "notBack", j("type", "1")));
        back(a);
        assertFalse(closed(a));
        assertEquals("1", ask(a, "notBack", j("type", "0")));
        back(a);
        assertTrue(closed(a));
        assertEquals("[\"homePage\"]", names(h));
        back(h);
        // The first back on home shows "press again to exit" and keeps the page open.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(closed(h));
        // Turns System.exit into an exception so the test JVM survives. checkPermission is emptied
        // so every other check still passes.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(h);
            fail("the app did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so a failure here cannot leave exits blocked for later tests.
            System.setSecurityManager(null);
        }
        // Home has finished before exit was attempted.
        assertTrue(closed(h));
    }

    @Test
    public void transDataReachesTheNamedAndTheSlidePage() {
        WebViewActivity h = home(), a = page(h, "a", "0"), b = page(a, "b", "0");
        assertEquals("1", ask(b, "transData", j("pageName", "a", "data", "{\"n\":1}")));
        assertEquals("{\"n\":1}", sentData(a.webView, "transDataRes"));
        // Only the page named in pageName gets the data; home gets nothing.
        assertNull(sentData(h.webView, "transDataRes"));
        assertEquals("1", ask(b, "transSlideData", j("data", "s1")));
        assertEquals("s1", sentData(slide(), "transSlideDataRes"));
    }

    @Test
    public void cacheAndGlobalVariable() {
        WebViewActivity h = home(), a = page(h, "a", "0");
        assertEquals("1", ask(h, "saveCache", j("key", "k", "value", "v1")));
        assertEquals("v1", ask(a, "getCache", j("key", "k")));
        assertEquals("1", ask(a, "deleteCache", j("key", "k")));
        // A deleted key reads back as an empty string, not null.
        assertEquals("", ask(h, "getCache", j("key", "k")));
        // The global variable is stored as the raw call data and returned as is to any page.
        assertEquals("1", ask(a, "SaveGlobalVariable", "{\"u\":1}"));
        assertEquals("{\"u\":1}", ask(h, "GetGlobalVariable", ""));
    }

    @Test
    public void openSlideAndPopups() {
        WebViewActivity h = home(), a = page(h, "a", "1");
        assertEquals("1", ask(a, "openSlide", ""));
        // Lets the drawer's posted steps run; the drawn frame below then completes its animation
        // so isDrawerOpen can report true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888))); // 一帧：抽屉动画走完
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(drawer(a).isDrawerOpen(Gravity.START));
        assertSame(drawer(a), slide().getParent());
        // Opening the slide sends the slide page an empty transSlideDataRes.
        assertEquals("", sentData(slide(), "transSlideDataRes"));

        DisplayMetrics m = new DisplayMetrics();
        a.getWindowManager().getDefaultDisplay().getMetrics(m);
        // Height and width are percentages of the screen. On a 1080-pixel-wide screen, width "80"
        // gives (int)(80 * 0.01 * 1080) = 864.
        assertEquals("1", ask(a, "pop", j("url", U + "pop", "animate", "bottom", "height", "50", "width", "80")));
        PopupWindow p = shadowOf(app()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        assertEquals((int) (80 * 0.01 * m.widthPixels), p.getWidth());
        assertEquals((int) (50 * 0.01 * m.heightPixels), p.getHeight());
        // The popup's content is a container whose first child is a BridgeWebView loading the
        // given url.
        assertEquals(U + "pop", lastLoaded((BridgeWebView) ((ViewGroup) p.getContentView()).getChildAt(0)));
        assertEquals("1", ask(a, "slidePop", j("height", "40", "width", "60")));
        p = shadowOf(app()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        assertEquals((int) (60 * 0.01 * m.widthPixels), p.getWidth());
        assertEquals((int) (40 * 0.01 * m.heightPixels), p.getHeight());
        // slidePop shows the pooled slide web view itself inside the popup.
        assertSame(p.getContentView(), slide().getParent());

        // A trailing "%" is accepted and ignored, and fractions are kept: "50.5" on 1080 gives
        // (int)(545.4) = 545.
        assertEquals("1", ask(a, "pop", j("url", U + "pop", "animate", "right", "height", "40%", "width", "50.5")));
        p = shadowOf(app()).getLatestPopupWindow();
        assertTrue(p.isShowing());
        assertEquals((int) (50.5 * 0.01 * m.widthPixels), p.getWidth());
        assertEquals((int) (40 * 0.01 * m.heightPixels), p.getHeight());
    }

    @Test
    public void destroyedPageIsLetGo() {
        home();
        // A second page built straight from an intent and set up fully, so its whole lifecycle can
        // be driven.
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", U + "x")).setup();
        WebViewActivity x = c.get();
        assertTrue(EventBus.getDefault().isRegistered(x));
        // Counted after setup, so it includes the receiver this page registered.
        int receivers = shadowOf(app()).getRegisteredReceivers().size();
        x.finish();
        c.destroy();
        assertFalse(EventBus.getDefault().isRegistered(x));
        assertFalse(MyApplication.emactList.contains(x) || MyApplication.actList.contains(x));
        // Destroying the page unregisters exactly one receiver, leaves EventBus and drops out of
        // both activity lists.
        assertEquals(receivers - 1, shadowOf(app()).getRegisteredReceivers().size());
    }

    @Test
    public void permissionServiceGivesPagesTheDealer() {
        WebViewActivity h = home();
        // The token is saved through the page cache under the key the app reads its token from,
        // and the server is told it is valid.
        assertEquals("1", ask(h, "saveCache", j("key", "__ES_APP_TOKEN__", "value", "tok-4")));
        server.addToken("tok-4");
        server.setDealerInfo("{\"dealerName\":\"东店\",\"isDel\":0}");
        Intent si = shadowOf(app()).getNextStartedService();
        assertEquals(GetPermissionService.class.getName(), si.getComponent().getClassName());
        // Runs the service the home page started, with its real intent.
        Robolectric.buildIntentService(GetPermissionService.class, si).create().startCommand(0, 1);
        waitFor(() -> sentData(h.webView, "getDealerRes") != null);
        assertEquals("tok-4", server.last("dealer/queryDealerInfo").params.get("token"));
        String dealer = sentData(h.webView, "getDealerRes");
        assertEquals("东店", JsonParser.parseString(dealer).getAsJsonObject().getAsJsonObject("data").get("dealerName").getAsString());
        // The same dealer JSON goes to home, the slide page and the cache. A page opened
        // afterwards also receives it as soon as it loads.
        assertEquals(dealer, sentData(slide(), "getDealerRes"));
        assertEquals(dealer, ACache.get(app()).getAsString("__ES_APP_DEALER_INFO__"));
        assertEquals(dealer, sentData(page(h, "a", "0").webView, "getDealerRes"));
    }

    @Test
    public void backgroundAndForegroundTellTheSlidePage() {
        shadowOf(app()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        // Splash is created and destroyed only to get the home intent it starts; next() then
        // yields that intent.
        Robolectric.buildActivity(SplashActivity.class).create().destroy();
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class, next()).setup();
        pageFinished(slide());
        // "1" while the page is in the foreground, "0" after stop, and "1" again after restart and
        // resume.
        assertEquals("1", sentData(slide(), "backstageRes"));
        c.pause().stop();
        waitFor(() -> "0".equals(sentData(slide(), "backstageRes")));
        c.restart().resume();
        waitFor(() -> "1".equals(sentData(slide(), "backstageRes")));
    }

    @Test
    public void firstPageBroadcastBringsBackTheHomePage() {
        WebViewActivity h = home(), a = page(h, "a", "0"), b = page(a, "b", "0");
        // The broadcast finishes every page above home asynchronously, hence the wait.
        app().sendBroadcast(new Intent("action.firstpage"));
        waitFor(() -> closed(b));
        assertTrue(closed(a));
        assertFalse(closed(h));
        assertEquals("[\"homePage\"]", names(h));
    }

    @Test
    public void clearCacheCopyAndStatusBar() throws Exception {
        WebViewActivity h = home();
        // A one-byte file in the image loader's disk cache; clearCache must delete it.
        File img = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "img");
        img.getParentFile().mkdirs();
        Files.write(img.toPath(), new byte[]{1});
        assertEquals("1", ask(h, "clearCache", ""));
        assertFalse(img.exists());
        assertEquals("1", ask(h, "copy", j("text", "订单 42")));
        ClipboardManager cm = (ClipboardManager) h.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("订单 42", cm.getPrimaryClip().getItemAt(0).getText().toString());
        call(h.webView, "setStatusBarColor", j("type", "1"), null);
        // Type "1" selects colorPrimaryDark and type "2" selects color_FDB072.
        assertEquals(h.getResources().getColor(R.color.colorPrimaryDark), h.getWindow().getStatusBarColor());
        call(h.webView, "setStatusBarColor", j("type", "2"), null);
        assertEquals(h.getResources().getColor(R.color.color_FDB072), h.getWindow().getStatusBarColor());
    }

    @Test
    public void gyroscopeAndShakeReadTheSensors() {
        WebViewActivity h = home();
        SensorManager sm = (SensorManager) h.getSystemService(Context.SENSOR_SERVICE);
        Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE), acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(gyro);
        shadowOf(sm).addSensor(acc);
        // Type "1" registers a listener for the gyroscope and type "-1" removes it, leaving no
        // listeners.
        assertEquals("1", ask(h, "getGyroscope", j("type", "1")));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyro).setValues(new float[]{1f, 2f, 3f}).setTimestamp(1).build(), gyro);
        waitFor(() -> sentData(h.webView, "gyroscopeRes") != null);
        JsonObject g = JsonParser.parseString(sentData(h.webView, "gyroscopeRes")).getAsJsonObject();
        // Values map to x, y, z in order: the event {1, 2, 3} gives x 1 and z 3.
        assertEquals(3f, g.get("z").getAsFloat(), 0);
        assertEquals(1f, g.get("x").getAsFloat(), 0);
        assertEquals("1", ask(h, "getGyroscope", j("type", "-1")));
        assertTrue(shadowOf(sm).getListeners().isEmpty());

        assertEquals("1", ask(h, "shake", j("type", "1")));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{2f, 19f, 9f}).setTimestamp(2).build(), acc);
        waitFor(() -> "1".equals(sentData(h.webView, "shakeRes")));
        // This acceleration event makes the page get "1" and shows the shake toast.
        assertEquals("摇一摇", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ask(h, "shake", j("type", "-1")));
        assertTrue(shadowOf(sm).getListeners().isEmpty());
    }

    @Test
    public void unknownPageNumericStringAndMalformedJson() {
        WebViewActivity h = home(), a = page(h, "a", "0");
        // An unknown name closes nothing, and the page list stays the same.
        ask(a, "pageRemove", j("type", "1", "pageName", "nope"));
        assertFalse(closed(a));
        assertEquals("[\"homePage\",\"a\"]", names(a));
        assertEquals("1", ask(a, "openExternalLink", j("url", U + "ext", "showheader", "1")));
        // The numeric string "1" reaches the intent as the int 1.
        assertEquals(1, next().getIntExtra("showheader", 0));
        // Truncated JSON is still answered "1" but has no effect: nothing is sent and no page
        // closes.
        assertEquals("1", ask(a, "transData", "{\"pageName\":\"homePage\",\"data\""));
        assertNull(sentData(h.webView, "transDataRes"));
        assertEquals("1", ask(a, "notBack", "{\"type\""));
        assertEquals("1", ask(a, "rmPageByName", "{\"pageName\":"));
        assertEquals("[\"homePage\",\"a\"]", names(a));
    }
}
