/*
 * Robolectric tests drive the web page's media features: QR scanning over the JS bridge, the file
 * input's action sheet, photo and video capture, and the MediaDialog popup. Each test launches the
 * home WebViewActivity and fires a bridge call or a file-chooser request. It then plays the
 * system's part, answering permission prompts with reply and handing activity results back with
 * receiveResult. The files list collects each array the chooser callback receives, in order, so
 * files.get(n) is the answer to the n-th choose in that test. last drains the for-result queue, so
 * calling it first clears old intents and a later assertNull(last(...)) proves nothing was
 * launched.
 */
package com.fenbevik.easysale;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient.FileChooserParams;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevik.easysale.activity.CustomCaptureActivity;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.view.MediaDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yanzhenjie.album.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 扫一扫、页面选文件、拍照录像、MediaDialog */
public class MediaTest extends AppTest {
    /**
     * Each choose passes files::add as the chooser's ValueCallback, so an entry appears only when
     * the app completes that chooser. An empty array is how a denied or cancelled pick reaches the
     * page. JUnit makes a new instance per test method, so indexes start at 0 in every test.
     */
    private final List<Uri[]> files = new ArrayList<>();

    @Before
    public void sdCard() {
        // Runs before every test so external storage reads as mounted while the capture and file
        // paths below are exercised.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void scanQRCode() {
        WebViewActivity home = launch();
        pageFinished(home.webView);
        // Type "1" is answered with "1" through the cb_s callback before any scanning happens.
        call(home.webView, "scanQRCode", "{\"type\":\"1\"}", "cb_s");
        assertEquals("1", answer(home.webView, "cb_s"));
        IntentForResult scan = last(home);
        assertEquals(WebViewActivity.SCAN_RES_CODE, scan.requestCode);
        CustomCaptureActivity c = open(scan.intent);
        // In the type "1" mode, the capture screen hides both the manual code button and the
        // title.
        assertEquals(View.GONE, c.findViewById(R.id.ib_input_code).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.tv_title).getVisibility());
        // Backing out finishes the capture screen without a code, so after its result is handed
        // back no QRCodeStringRes reaches the page.
        c.findViewById(R.id.back_btn).performClick();
        assertTrue(c.isFinishing());
        // Hands the capture activity's result code and intent back to home, as the system would
        // after the activity finishes.
        shadowOf(home).receiveResult(scan.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        assertNull(sentData(home.webView, "QRCodeStringRes"));

        // A null callback id: the type "2" call is checked only through the result it later sends.
        call(home.webView, "scanQRCode", "{\"type\":\"2\"}", null);
        scan = last(home);
        c = open(scan.intent);
        c.findViewById(R.id.ib_input_code).performClick();
        View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
        ((EditText) pop.findViewById(R.id.et_input_code)).setText(" AB12 ");
        pop.findViewById(R.id.btn_confirm_code).performClick();
        shadowOf(home).receiveResult(scan.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        JsonObject res = JsonParser.parseString(sentData(home.webView, "QRCodeStringRes")).getAsJsonObject();
        assertTrue(res.get("success").getAsBoolean());
        assertEquals("AB12", res.get("code").getAsString());
    }

    @Test
    public void fileInput() {
        WebViewActivity home = launch();
        // Answers the permission request raised at launch, so the next reply answers the chooser's
        // own request instead.
        reply(home, true);
        choose(home, "image/*");
        assertEquals(Arrays.asList("拍照", "从相册选择"), sheet());
        tap("拍照");
        // Taking a photo asks for camera and storage together, in that order.
        assertArrayEquals(new String[]{CAMERA, WRITE_EXTERNAL_STORAGE}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        reply(home, false);
        // Denying completes the first chooser with an empty array rather than leaving it pending.
        assertEquals(0, files.get(0).length);

        choose(home, "image/*");
        tap("拍照");
        reply(home, true);
        IntentForResult cam = last(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.intent.getAction());
        // The capture intent carries its own output Uri from the app's file provider. With
        // RESULT_OK and null data, the chooser gets exactly that Uri back.
        Uri out = cam.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.fenbevik.easysale.fileprovider", out.getAuthority());
        shadowOf(home).receiveResult(cam.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{out}, files.get(1));

        choose(home, "image/*");
        tap("从相册选择");
        IntentForResult pick = last(home);
        assertEquals("image/*", pick.intent.getType());
        Uri u = Uri.parse("content://media/external/images/media/7");
        // An album pick returns its Uri in the result's data, and the chooser passes it on
        // unchanged.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(u));
        assertArrayEquals(new Uri[]{u}, files.get(2));

        choose(home, "image/*");
        tap("取消");
        // The cancel item also completes the chooser, with an empty array.
        assertEquals(0, files.get(3).length);

        choose(home, "video/*");
        // A video accept type swaps the sheet to the "shoot short video" and "video" items.
        assertEquals(Arrays.asList("拍摄小视频", "视频"), sheet());
    }

    @Test
    public void imageAndVideoCapture() {
        WebViewActivity home = launch();
        reply(home, true);
        pageFinished(home.webView);
        for (String h : new String[]{"imageCapture", "videoCapture"}) {
            // Drains earlier intents so the assertNull below sees only what this call started.
            last(home);
            // Kept to compare by identity: the shadow keeps the last request, so a new object
            // proves this call asked again.
            PermissionsRequest before = shadowOf(home).getLastRequestedPermission();
            call(home.webView, h, "", null);
            PermissionsRequest p = shadowOf(home).getLastRequestedPermission();
            assertTrue(p != before && p.requestedPermissions[0].equals(CAMERA));
            // Without the camera permission, nothing is launched until the prompt is answered.
            assertNull(last(home));
            reply(home, false);
        }
        // With both permissions already held, each handler goes straight to its capture intent
        // without prompting.
        shadowOf(app()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        call(home.webView, "imageCapture", "", null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, last(home).intent.getAction());
        call(home.webView, "videoCapture", "", null);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, last(home).intent.getAction());
    }

    @Test
    public void mediaDialog() {
        WebViewActivity home = launch();
        reply(home, true);
        // Arguments are position, size, an empty third value and the accept type. An image type
        // shows the camera and picture buttons and hides video.
        new MediaDialog(home).initPopupWindow("bottom", "50", "", "image/*");
        assertTrue(shadowOf(app()).getLatestPopupWindow().isShowing());
        View v = shadowOf(app()).getLatestPopupWindow().getContentView();
        assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE, View.GONE), shown(v));
        last(home);
        v.findViewById(R.id.btn_camera).performClick();
        // The first click only requests permissions under the dialog's own request code. The
        // camera opens on a second click, after the grant.
        assertEquals(MediaDialog.PERMISSIONS_REQUEST_CODE, shadowOf(home).getLastRequestedPermission().requestCode);
        assertNull(last(home));
        reply(home, true);
        v.findViewById(R.id.btn_camera).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, last(home).intent.getAction());

        new MediaDialog(home).initPopupWindow("left", "", "", "video/*");
        // A video type shows only the video button.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.VISIBLE), shown(shadowOf(app()).getLatestPopupWindow().getContentView()));
    }

    /**
     * Returns visibilities in the fixed order camera, picture, video, matching the lists the tests
     * compare against.
     */
    private static List<Integer> shown(View v) {
        return Arrays.asList(v.findViewById(R.id.btn_camera).getVisibility(), v.findViewById(R.id.btn_pic).getVisibility(),
                v.findViewById(R.id.btn_video).getVisibility());
    }

    @Test
    public void pictureCountsResultsWithoutDataStartupPermissions() {
        shadowOf(app()).grantPermissions(CAMERA);
        WebViewActivity home = launch();
        reply(home, true);
        // Camera was granted before launch, so a camera would open here only if the startup reply
        // were wrongly taken as a photo grant.
        assertNull(last(home)); // 启动时的权限答复（请求码 1）不得当作“拍照”的授权而打开相机
        pageFinished(home.webView);
        // On this order page, choosing from the album is expected to start a plain ACTION_PICK.
        WebViewActivity order = page(home, "https://store.example/es-app/order/orderDetail/5");
        choose(order, "image/*");
        tap("从相册选择");
        IntentForResult pick = last(order);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(order).receiveResult(pick.intent, Activity.RESULT_CANCELED, null); // 没有 data
        // A cancelled pick with no data still completes the chooser with an empty array.
        assertEquals(0, files.get(0).length);

        WebViewActivity apply = page(home, "https://store.example/es-app/promotionActivity/promotionActivityApply/5");
        choose(apply, "image/*");
        tap("从相册选择");
        IntentForResult album = last(apply);
        // On this page the album pick opens AlbumActivity instead, with a selection limit of 9.
        assertEquals(AlbumActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(9, album.intent.getIntExtra("selectCount", 0));
        shadowOf(apply).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, files.get(1).length);
    }

    /** 页面经 pageInit 打开的页 */
    private static WebViewActivity page(WebViewActivity from, String url) {
        // Only the page's url and name are sent, without a callback id.
        call(from.webView, "pageInit", "{\"url\":\"" + url + "\",\"pageName\":\"p\"}", null);
        // Skips intents for other urls, such as ones queued earlier, and opens the first one
        // started for this url.
        for (Intent i = next(); ; i = next()) {
            if (url.equals(i.getStringExtra("url"))) {
                return open(i);
            }
        }
    }

    /** 页面的 <input type=file accept=type>，经系统 web view 的 chrome client */
    private void choose(WebViewActivity a, final String type) {
        // Works on the platform WebView returned by sys for this page, whose shadow holds the
        // chrome client the app installed.
        android.webkit.WebView v = sys(a.webView);
        // A single accept type, capture disabled and a null createIntent, so the app must build
        // every intent itself from the accept type.
        shadowOf(v).getWebChromeClient().onShowFileChooser(v, files::add, new FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    /** 最近一个 startActivityForResult（不算权限请求），清空队列（Robolectric 先答最新的） */
    private static IntentForResult last(Activity a) {
        IntentForResult last = null;
        for (IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null; ) {
            // Keeps the first qualifying entry but keeps looping so the queue ends empty. Negative
            // request codes and the platform's permission-request intents are skipped because the
            // shadow also records them as started activities.
            if (last == null && r.requestCode >= 0 && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction())) {
                last = r;
            }
        }
        return last;
    }

    /** 用户在系统权限框里作答，经 Activity 交回 */
    private static void reply(Activity a, boolean grant) {
        PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        // One result per requested permission: 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED
        // for every entry.
        int[] r = new int[p.requestedPermissions.length];
        Arrays.fill(r, grant ? 0 : -1);
        if (grant) {
            // Grants in the shadow application too, so later permission checks agree with the
            // answer given.
            shadowOf(app()).grantPermissions(p.requestedPermissions);
        }
        // Goes through the activity's result dispatch under the platform's permission who-string.
        // The request then arrives in onRequestPermissionsResult with the original request code,
        // as on a device.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", p.requestCode, Activity.RESULT_OK,
                new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", p.requestedPermissions)
                        .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", r));
    }

    private static List<String> sheet() {
        // Reads the latest dialog's sheet rows in display order and assumes each child is a
        // TextView.
        ViewGroup g = ShadowDialog.getLatestDialog().findViewById(R.id.ll_sheet_content);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < g.getChildCount(); i++) {
            items.add(((TextView) g.getChildAt(i)).getText().toString());
        }
        return items;
    }

    private static void tap(String label) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches substrings, ignoring case, so the loop below clicks only views
        // whose text equals the label exactly.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (label.equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        waitFor(() -> true);
    }
}
