/*
 * Robolectric tests cover the app's work against the test server: refreshing or dropping a saved
 * token at start, the version check with its update dialog, download and install, pay requests,
 * the skin test download and update checks, and file download behind a storage permission. settle
 * waits for the app's own threads and then idles the main looper, so results can be read without
 * races. started and service drain the started-activity and started-service queues to find one
 * component's intent. SavedTokenApp and ExpiredTokenApp, picked per test by @Config, write a token
 * into SPUtils before MyApplication.onCreate, so startup sees it as a token from an earlier run.
 */
package com.fenbevik.easysale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenbevik.easysale.activity.UptDialogActivity;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.service.DownloadIntentService;
import com.fenbevik.easysale.utils.FileUtils;
import com.fenbevik.easysale.utils.SPUtils;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;
import com.fenbevik.easysale.utils.WebViewPool;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class ServerJobsTest extends AppTest {
    static final String TOKEN = "__ES_APP_TOKEN__";

    /** 上次运行留下的 token：在 MyApplication.onCreate 之前写入，应用照常启动 */
    public static class SavedTokenApp extends MyApplication {
        /**
         * ExpiredTokenApp's instance initializer replaces this value before the framework calls
         * attachBaseContext.
         */
        String token = "old-token";

        @Override
        protected void attachBaseContext(Context base) {
            super.attachBaseContext(base);
            // Written after super so the base context SPUtils needs is attached.
            SPUtils.put(this, TOKEN, token);
        }
    }

    public static class ExpiredTokenApp extends SavedTokenApp {
        { token = "expired-token"; }
    }

    @BeforeClass
    public static void knownToken() {
        // Only "old-token" is made known to the server; "expired-token" never is, so its refresh
        // fails.
        server.addToken("old-token");
    }

    /** 应用的后台线程做完、主线程处理完 */
    private static void settle() {
        // Only threads whose own class is declared under the app's package are counted, so the
        // wait ends once none of those are alive.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith("com.fenbevik.")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 应用启动过的 cls 的 intent（取空队列），没有则 null */
    private static Intent started(Class<?> cls) {
        settle();
        Intent found = null;
        // Drains the whole queue and keeps the last matching intent.
        for (Intent i = next(); i != null; i = next()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found = i;
        }
        return found;
    }

    /** 应用启动过的 cls 服务的 intent */
    private static Intent service(Class<?> cls) {
        // Returns the first matching service, and services queued before it are consumed.
        for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(cls.getName())) return i;
        }
        return null;
    }

    private static WebViewActivity home() {
        // Nothing's class is Object, so this only settles and empties the queue; later started
        // calls see only intents from this launch.
        started(Object.class);
        WebViewActivity home = launch();
        pageFinished(home.webView);
        return home;
    }

    @Test
    @Config(application = SavedTokenApp.class)
    public void savedTokenIsRefreshedAtStart() {
        // A successful refresh replaces the saved token with one the server knows.
        waitFor(() -> !"old-token".equals(SPUtils.get(app(), TOKEN, "")));
        assertEquals("old-token", server.last("user/auth/refreshToken").params.get("token"));
        assertTrue(server.hasToken((String) SPUtils.get(app(), TOKEN, "")));
    }

    @Test
    @Config(application = ExpiredTokenApp.class)
    public void expiredTokenIsDropped() {
        // A failed refresh clears the saved token to an empty string.
        waitFor(() -> "".equals(SPUtils.get(app(), TOKEN, "")));
        assertEquals("expired-token", server.last("user/auth/refreshToken").params.get("token"));
    }

    @Test
    public void newerVersionOffersUpdateThatInstallsAndIgnoreSilencesIt() throws Exception {
        byte[] apk = "new apk".getBytes();
        server.putFile("/apk/easysale.apk", apk);
        // The download url points at the local test server, which serves the apk bytes put just
        // above.
        server.setVersion("200", "修复若干问题", "http://127.0.0.1:" + server.port() + "/apk/easysale.apk");
        home();
        Intent dialog = started(UptDialogActivity.class);
        UptDialogActivity upt = open(dialog);
        assertEquals("版本：200", ((TextView) upt.findViewById(R.id.tv_upt_version)).getText().toString());
        assertEquals("修复若干问题", ((TextView) upt.findViewById(R.id.tv_upt_content)).getText().toString());
        upt.findViewById(R.id.btn_upt_update).performClick();
        assertTrue(upt.isFinishing());
        // Runs the download the update button started, on this thread.
        Robolectric.buildIntentService(DownloadIntentService.class, service(DownloadIntentService.class)).create().handleIntent();
        Intent install = next();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Installation is offered through the file provider Uri of the saved apk, whose bytes
        // match what the server sent.
        assertEquals("content://com.fenbevik.easysale.fileprovider/external/easysale/easysale.apk", install.getData().toString());
        assertArrayEquals(apk, Files.readAllBytes(new File(FileUtils.getStorageDirectory(), "easysale.apk").toPath()));

        // Reopening the same dialog and ignoring stores "200", so the next launch shows no dialog.
        open(dialog).findViewById(R.id.btn_upt_ignore).performClick();
        assertEquals("200", SharedPreferencesUtil.getObject("ignoreVersion"));
        home();
        assertNull(started(UptDialogActivity.class));
    }

    @Test
    public void sameVersionOrUnreadableAnswerOpensNoDialogAndTheAppGoesOn() {
        // The test expects "112" to open no update dialog.
        server.setVersion("112", "", "");
        home();
        assertNull(started(UptDialogActivity.class));
        server.setVersion("300", "", "");
        // An HTML answer replaces the version JSON. The app must open no dialog and still answer
        // bridge calls.
        server.putFile("/es-mobile/user/auth/getAppVersion", "<html>502</html>".getBytes());
        try {
            WebViewActivity home = home();
            assertNull(started(UptDialogActivity.class));
            call(home.webView, "getPageNames", "", "cb");
            assertNotNull(answer(home.webView, "cb"));
        } finally {
            // Putting null restores the server's normal version answer, even if the test fails.
            server.putFile("/es-mobile/user/auth/getAppVersion", null);
        }
    }

    @Test
    public void payAsksPrePayOfItsTypeWithTokenAndOrder() {
        WebViewActivity home = home();
        List<Object> wx = new ArrayList<>();
        // Stands in for the payment API: each call records its first argument and returns false.
        MyApplication.getIns().msgApi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(),
                new Class<?>[]{IWXAPI.class}, (p, m, a) -> {
                    wx.add(a[0]);
                    return false;
                });
        server.addToken("pay-token");
        SPUtils.put(app(), TOKEN, "pay-token");
        // The order id holds "&", "=" and non-ASCII characters on purpose; the server sees it
        // intact.
        call(home.webView, "pay", "{\"type\":0,\"businessType\":1,\"orderId\":\"A&B=中1\"}", "cb0");
        settle();
        // Sorted through a TreeMap so the comparison does not depend on parameter order.
        assertEquals("{appType=Android, odrId=A&B=中1, token=pay-token}", new java.util.TreeMap<>(server.last("cardPay/wxPrePay").params).toString());
        assertEquals("1", answer(home.webView, "cb0"));
        PayReq req = (PayReq) wx.get(0);
        // The request built from the server's prepay answer must pass its own argument check.
        assertTrue(req.checkArgs() && req.prepayId.startsWith("wx") && "Sign=WXPay".equals(req.packageValue));

        call(home.webView, "pay", "{\"type\":1,\"businessType\":0,\"orderId\":\"o2\"}", "cb1");
        settle();
        // Type 1 with businessType 0 uses the logistics prepay endpoint. Its result loads as a url
        // built from the order id in the pool's dedicated web view.
        assertEquals("pay-token", server.last("logisticsCostPay/zfbPrePay").params.get("token"));
        assertEquals(server.url() + "zfbPay?odrId=o2", lastLoaded(WebViewPool.getInstance().getZfbWebView()));

        // A call with no order id and a call with no saved token must both send nothing to the
        // server.
        int asked = server.received().size();
        call(home.webView, "pay", "{\"type\":1,\"businessType\":0}", null);
        SPUtils.remove(app(), TOKEN);
        call(home.webView, "pay", "{\"type\":1,\"businessType\":0,\"orderId\":\"o3\"}", null);
        settle();
        assertEquals(asked, server.received().size());

        SPUtils.put(app(), TOKEN, "unknown-token");
        call(home.webView, "pay", "{\"type\":1,\"businessType\":0,\"orderId\":\"o4\"}", null);
        settle();
        // A token the server rejects ends in the "payment failed" toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skinTestDownloadsUpdatesOrAsksTesterToken() {
        // Sends plain HTTP through the test server as a proxy, so the tester's own download host
        // is answered by it.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            server.setTesterVersion("2.0");
            server.putFile("/apk/com.elimei.apk", "tester apk".getBytes());
            WebViewActivity home = home();
            call(home.webView, "skinTest", "", null);
            // With the tester not installed, the app announces the download and starts the
            // download service.
            waitFor(() -> "您还未下载皮肤测试功能，\n正在进行下载".equals(ShadowToast.getTextOfLatestToast()));
            Intent download = service(DownloadIntentService.class);
            assertEquals("http://download.example:48086/apk/com.elimei.apk", download.getStringExtra("url"));
            Robolectric.buildIntentService(DownloadIntentService.class, download).create().handleIntent();
            assertEquals("content://com.fenbevik.easysale.fileprovider/external/easysale/com.elimei.apk", next().getData().toString());
            call(home.webView, "skinTest", "", null);
            // A second call after the download only says it is downloaded and can be used once
            // installed.
            waitFor(() -> "已下载完成,安装成功后可进行使用".equals(ShadowToast.getTextOfLatestToast()));

            installTester("1.0");
            call(home().webView, "skinTest", "", null);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // An installed "1.0" against the server's "2.0" asks whether to download the newer
            // tester.
            assertEquals("检测到新版皮肤测试仪，是否下载安装", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

            installTester("2.0");
            call(home().webView, "skinTest", "", null);
            // The same version as the server ends in the "server error" toast.
            waitFor(() -> "服务器异常".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private static void installTester(String versionName) {
        // Registers a bare package with only a name and version, enough for the version checks
        // above.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.elimei";
        info.versionName = versionName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    @Test
    public void fileDownLoadAsksStorageThenSavesAndTellsThePage() throws Exception {
        server.putFile("/files/price.pdf", "pdf".getBytes());
        WebViewActivity home = home();
        shadowOf(home).receiveResult(next(), Activity.RESULT_CANCELED, null); //首页启动时的权限请求被关掉
        call(home.webView, "fileDownLoad", "{\"url\":\"http://127.0.0.1:" + server.port() + "/files/price.pdf\"}", "cb");
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        // The download asks only for storage, under request code 3, and sends nothing until
        // answered.
        assertEquals(3, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertNull(sentData(home.webView, "fileDownLoadRes"));

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent granted = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED});
        // The granted answer goes back through the queued permission intent, after which the
        // download runs.
        shadowOf(home).receiveResult(next(), Activity.RESULT_OK, granted);
        waitFor(() -> sentData(home.webView, "fileDownLoadRes") != null);
        File file = new File(FileUtils.getStorageDirectory(), "price.pdf");
        // The file is saved in the storage directory under the url's last segment, and the page
        // receives its absolute path.
        assertEquals(file.getAbsolutePath(), JsonParser.parseString(sentData(home.webView, "fileDownLoadRes")).getAsJsonObject().get("path").getAsString());
        assertArrayEquals("pdf".getBytes(), Files.readAllBytes(file.toPath()));

        call(home.webView, "fileDownLoad", "{\"url\":\"http://127.0.0.1:" + server.port() + "/files/missing.pdf\"}", "cb2");
        settle();
        // A missing file is reported to the page as {"success":false}.
        assertEquals("{\"success\":false}", sentData(home.webView, "fileDownLoadRes"));
    }
}
