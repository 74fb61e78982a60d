/*
 * Robolectric tests that drive the bridge handlers share, thirdLogin and openExternalLink from a
 * launched WebViewActivity, then check what reached JShareInterface and which activities were
 * started. The share board is read from the latest dialog: board climbs two parents up from the
 * first share_text view, labels collects each child's caption, and choose clicks the child whose
 * caption matches. callFor counts the result messages already sent under a handler name before it
 * calls. It runs an optional user step and waits until that count grows, so an earlier result is
 * never taken for the new one. JShareInterface keeps the last share and the signed-in users in
 * static fields, so that state carries from one call to the next.
 */
package com.fenbevik.easysale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbevik.easysale.activity.ExternalLinkActivity;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.handler.ShareHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.share.ShareBoard;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.ShareParams;

public class ShareTest extends AppTest {
    /**
     * Bridge calls in these tests are made only after pageFinished has run on the view, and this
     * helper does both steps for the home page.
     */
    private static BridgeWebView home() {
        BridgeWebView w = launch().webView;
        pageFinished(w);
        return w;
    }

    private static ViewGroup board() {
        // Each call asserts that the latest dialog is still showing, so a board that closed too
        // early fails here rather than giving stale views.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.share_text).getParent().getParent();
    }

    private static List<String> labels() {
        List<String> l = new ArrayList<>();
        // board() is looked up again on every pass, so each caption read also re-checks that the
        // dialog is showing.
        for (int i = 0; i < board().getChildCount(); i++) {
            l.add(((TextView) board().getChildAt(i).findViewById(R.id.share_text)).getText().toString());
        }
        return l;
    }

    private static void choose(String label) {
        // An unknown label gives indexOf -1, and getChildAt(-1) returns null, so the click throws
        // and fails the test.
        board().getChildAt(labels().indexOf(label)).performClick();
    }

    private static int count(BridgeWebView w, String handler) {
        int n = 0;
        for (JsonObject m : sent(w)) {
            // Messages without a handlerName are skipped. Only exact name matches are counted, so
            // "share" does not count "shareRes".
            if (m.has("handlerName") && handler.equals(m.get("handlerName").getAsString())) n++;
        }
        return n;
    }

    private static JsonObject callFor(BridgeWebView w, String handler, String data, String res, Runnable user) {
        // Example: if one shareRes was already sent, n is 1 and the wait ends only when a second
        // one arrives.
        int n = count(w, res);
        call(w, handler, data, "cb");
        if (user != null) user.run();
        waitFor(() -> count(w, res) > n);
        return JsonParser.parseString(sentData(w, res)).getAsJsonObject();
    }

    private static JsonObject share(BridgeWebView w, String data, String label) {
        return callFor(w, "share", data, "shareRes", () -> {
            // The handler answers the call's own callback with "2" before any platform is tapped,
            // and the share result comes later through shareRes.
            assertEquals("2", answer(w, "cb"));
            choose(label);
        });
    }

    private static Intent nextOf(Class<?> c) {
        // Every intent read here is consumed, including those for other classes or with no
        // component. A later nextOf therefore starts after the match.
        for (Intent i = next(); i != null; i = next()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return i;
        }
        throw new AssertionError(c + " not started");
    }

    @Test
    public void shareListsPlatformsAndSharesTextAndEmoji() {
        WebViewActivity h = launch();
        BridgeWebView w = h.webView;
        pageFinished(w);
        // The expected list fixes both the order and the captions of the board. "JChat Pro"
        // differs from the platform name JChatPro, so known platforms get mapped captions.
        assertEquals("1", callFor(w, "share", "{\"shareType\":\"text\",\"title\":\"T\",\"text\":\"hello\"}", "shareRes", () -> {
            assertEquals(Arrays.asList("微信", "微信朋友圈", "微信收藏", "新浪微博", "新浪微博私信", "QQ", "QQ空间",
                    "Facebook", "Messenger", "Twitter", "JChat Pro"), labels());
            choose("QQ");
        }).get("success").getAsString());
        ShareParams p = JShareInterface.getLastShareParams();
        assertEquals("QQ", JShareInterface.getLastSharePlatform());
        // Share type 1 is Platform.SHARE_TEXT.
        assertEquals(Arrays.asList(1, "T", "hello"), Arrays.asList(p.getShareType(), p.getTitle(), p.getText()));

        // emoji：只列微信，无存储权限先申请
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String emoji = "{\"shareType\":\"emoji\",\"imageUrl\":\"http://127.0.0.1:" + server.port() + "/img/smile.gif\"}";
        // This is a plain call and not callFor, because the share is held while storage permission
        // is being requested, so no shareRes is awaited.
        call(w, "share", emoji, "cb");
        assertEquals(Arrays.asList("微信"), labels());
        choose("微信");
        ShadowActivity.PermissionsRequest req = shadowOf(h).getLastRequestedPermission();
        assertEquals(4, req.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE), Arrays.asList(req.requestedPermissions));
        // The params object is still the one from the QQ share, so no share call was made while
        // the permission was denied.
        assertEquals(p, JShareInterface.getLastShareParams());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The file is served before sharing, because an emoji share needs an existing file at
        // imagePath.
        server.putFile("/img/smile.gif", "GIF89a".getBytes());
        assertEquals("1", share(w, emoji, "微信").get("success").getAsString());
        p = JShareInterface.getLastShareParams();
        // 8 is Platform.SHARE_EMOJI, which JShareInterface accepts only for Wechat.
        assertEquals(8, p.getShareType());
        // The gif was downloaded to a local file whose path keeps the original file name.
        assertTrue(p.getImagePath().endsWith("smile.gif") && new File(p.getImagePath()).isFile());
    }

    @Test
    public void thirdLoginAnswersCancelThenSignedInUser() {
        BridgeWebView w = home();
        JShareInterface.setSignedInUser("Wechat", null, null);
        // With no signed-in user, authorize answers onCancel, and the handler reports that as
        // success "3".
        assertEquals("3", callFor(w, "thirdLogin", "{\"platform\":\"Wechat\"}", "thirdLoginRes", null).get("success").getAsString());
        assertEquals("1", answer(w, "cb"));

        JShareInterface.setSignedInUser("Wechat", "union-7", "https://img.example/head.png");
        JsonObject res = callFor(w, "thirdLogin", "{\"platform\":\"Wechat\"}", "thirdLoginRes", null);
        // The user is cleared before the asserts, so a failing assert cannot leave static sign-in
        // state for later tests.
        JShareInterface.setSignedInUser("Wechat", null, null);
        assertEquals("1", res.get("success").getAsString());
        assertEquals("union-7", res.get("unionId").getAsString());
        // wxHeaderUrl carries the image URL given to setSignedInUser.
        assertEquals("https://img.example/head.png", res.get("wxHeaderUrl").getAsString());
    }

    private static ExternalLinkActivity external(BridgeWebView w, String data) {
        call(w, "openExternalLink", data, "cb");
        // openExternalLink answers its callback with "1" and then starts ExternalLinkActivity,
        // which is opened from the next matching intent.
        assertEquals("1", answer(w, "cb"));
        return open(nextOf(ExternalLinkActivity.class));
    }

    @Test
    public void externalLinkShowsSharesCachesAndCloses() {
        BridgeWebView w = home();
        ExternalLinkActivity a = external(w, "{\"url\":\"https://ext.example/a\",\"title\":\"外链\",\"header\":\"H\","
                + "\"text\":\"t\",\"coverUrl\":\"https://ext.example/share\",\"showheader\":1}");
        assertEquals("https://ext.example/a", lastLoaded(a.webView));
        // 安全页不加载明文的子资源；发布版不开远程调试
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, sys(a.webView).getSettings().getMixedContentMode());
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, sys(w).getSettings().getMixedContentMode());
        assertFalse(RecordingWebView.debugging);
        assertEquals("外链", ((TextView) a.findViewById(R.id.linkViewTitle)).getText().toString());
        // showheader 1 together with a title makes the header bar visible.
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_head).getVisibility());
        a.findViewById(R.id.iv_share).performClick();
        choose("微信朋友圈");
        ShareParams p = JShareInterface.getLastShareParams();
        assertEquals("WechatMoments", JShareInterface.getLastSharePlatform());
        // 3 is Platform.SHARE_WEBPAGE. The title comes from "header", and the shared URL is the
        // coverUrl value, not the page url.
        assertEquals(Arrays.asList(3, "H", "t", "https://ext.example/share"), Arrays.asList(p.getShareType(), p.getTitle(), p.getText(), p.getUrl()));
        // The toast appears only after the share listener answers, so the test waits for it
        // instead of checking at once.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));

        pageFinished(a.webView);
        call(a.webView, "saveCache", "{\"key\":\"extKey\",\"value\":\"v1\"}", "c1");
        call(a.webView, "getCache", "{\"key\":\"extKey\"}", "c2");
        // saveCache and getCache also work on the external page's own bridge, as a round trip of
        // the key extKey.
        assertEquals("v1", answer(a.webView, "c2"));
        // pageRemove sends no callback id and finishes the external activity.
        call(a.webView, "pageRemove", "", null);
        assertTrue(a.isFinishing());

        a = external(w, "{\"url\":\"https://ext.example/b\",\"showheader\":1}");
        // With only url and showheader, the header shows but the share button stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.iv_share).getVisibility());
        a = external(w, "{\"url\":\"https://ext.example/c\",\"header\":\"H\"}");
        // Without showheader the whole header bar is hidden, even when a header text is given.
        assertEquals(View.GONE, a.findViewById(R.id.rl_head).getVisibility());
        a.findViewById(R.id.linkBackBtn).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void manualIdAndPushedPageOpen() {
        WebViewActivity m = launch(new Intent().putExtra("id", "42"));
        assertEquals("electronicDescriptionDetail", m.getPageName());
        // The id extra selects the detail page and is appended as the last path segment of its
        // URL.
        assertEquals("https://store.example/es-app/electronicDescription/electronicDescriptionDetail/42", loaded(m.webView).get(0));

        WebViewActivity home = launch(new Intent().putExtra("pushUrl", "https://store.example/es-app/orderDetail/SO-5521")
                .putExtra("pushPageName", "orderDetail").putExtra("pushSlideStatus", "1"));
        assertEquals("homePage", home.getPageName());
        // With push extras the activity still opens the home page first and starts the pushed page
        // as a separate activity.
        assertEquals(HOME_URL, loaded(home.webView).get(0));
        Intent i = nextOf(WebViewActivity.class);
        // pushSlideStatus is passed on as slideStatus in the started intent.
        assertEquals("1", i.getStringExtra("slideStatus"));
        WebViewActivity pushed = open(i);
        assertEquals("orderDetail", pushed.getPageName());
        assertEquals("https://store.example/es-app/orderDetail/SO-5521", loaded(pushed.webView).get(0));
        int n = MyApplication.actList.size();
        // actList ends with the home activity followed by the pushed one, in the order they were
        // created.
        assertEquals(Arrays.asList(home, pushed), MyApplication.actList.subList(n - 2, n));
    }

    @Test
    public void unknownPlatformRefusedShareAndCover() {
        // 不认识的平台名：按原名列出、无图标
        WebViewActivity act = launch();
        // The board is built directly here without the bridge, so only the callback sees the
        // click.
        ShareBoard b = new ShareBoard(act);
        b.addPlatform(ShareHandler.createSnsPlatform("Line"));
        String[] chosen = new String[1];
        b.setShareboardclickCallback((sns, platform) -> chosen[0] = platform);
        b.show();
        assertEquals(Arrays.asList("Line"), labels());
        // A platform with no known mapping keeps its raw name as caption and gets no icon.
        assertNull(((ImageView) board().findViewById(R.id.share_icon)).getDrawable());
        choose("Line");
        assertEquals("Line", chosen[0]);

        // 平台拒绝（无文本）：success 2
        BridgeWebView w = act.webView;
        pageFinished(w);
        // A text share without text fails the platform's check, and the handler reports that error
        // as success "2".
        assertEquals("2", share(w, "{\"shareType\":\"text\"}", "QQ").get("success").getAsString());

        // 无 coverUrl：应用图标；有：下载的图
        Bitmap icon = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
        // Without a coverUrl, the image data must match the decoded launcher icon. videourl
        // becomes the share URL under type 5, SHARE_VIDEO.
        share(w, "{\"shareType\":\"video\",\"text\":\"v\",\"videourl\":\"https://v.example/1.mp4\"}", "微信");
        ShareParams p = JShareInterface.getLastShareParams();
        assertEquals(Arrays.asList(5, "https://v.example/1.mp4"), Arrays.asList(p.getShareType(), p.getUrl()));
        assertTrue(icon.sameAs(p.getImageData()));

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 3×2 PNG is served, so its size shows whether the downloaded cover or the icon was
        // used.
        Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.putFile("/img/cover.png", png.toByteArray());
        share(w, "{\"shareType\":\"music\",\"text\":\"m\",\"musicurl\":\"https://m.example/1.mp3\",\"url\":\"https://m.example/\","
                + "\"coverUrl\":\"http://127.0.0.1:" + server.port() + "/img/cover.png\"}", "微信");
        p = JShareInterface.getLastShareParams();
        // Type 4 is SHARE_MUSIC, where musicurl and url fill separate fields.
        assertEquals(Arrays.asList(4, "https://m.example/1.mp3", "https://m.example/"), Arrays.asList(p.getShareType(), p.getMusicUrl(), p.getUrl()));
        assertEquals(Arrays.asList(3, 2), Arrays.asList(p.getImageData().getWidth(), p.getImageData().getHeight()));

        // 图片分享只给图片地址：分享的是那张图
        share(w, "{\"shareType\":\"image\",\"imageUrl\":\"http://127.0.0.1:" + server.port() + "/img/cover.png\"}", "微信");
        p = JShareInterface.getLastShareParams();
        // Given only imageUrl, the image share (type 2) carries the downloaded 3×2 image as its
        // data.
        assertEquals(2, p.getShareType());
        assertEquals(Arrays.asList(3, 2), Arrays.asList(p.getImageData().getWidth(), p.getImageData().getHeight()));
    }
}
