/*
 * Hosts one pooled JS-bridge web page per screen and exposes native features to it as named bridge
 * handlers, such as sharing, scanning, downloads, payment, media capture, the side drawer and
 * back-key blocking. onCreate takes the URL from intent extras, mounts the pooled web view in the
 * drawer container and registers the handlers. A home page (pageName null or "homePage") also
 * registers a broadcast receiver, opens any push URL in a new instance, starts a permission
 * service and checks the app version on a worker thread whose result reaches myhandler. Page
 * file-chooser requests are stored in mFilePathCallback or mFilePathCallbackArray and later
 * answered and cleared by dismiss, onActivityResult or onPermissionsDenied. EventBus events
 * forward dealer info and background status to the pooled slide page, gated by isRun and isSave.
 */
package com.fenbevik.easysale.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenbevik.easysale.R;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.dto.GetDealerResBean;
import com.fenbevik.easysale.dto.IsSave;
import com.fenbevik.easysale.dto.Status;
import com.fenbevik.easysale.dto.TNlmAndroidVersion;
import com.fenbevik.easysale.handler.ClearCacheHandler;
import com.fenbevik.easysale.handler.CopyHandler;
import com.fenbevik.easysale.handler.DownLoadHandler;
import com.fenbevik.easysale.handler.DrawerHandler;
import com.fenbevik.easysale.handler.ExternalLinkHandler;
import com.fenbevik.easysale.handler.GyroscopeHandler;
import com.fenbevik.easysale.handler.InitHandler;
import com.fenbevik.easysale.handler.InitSucceedHandler;
import com.fenbevik.easysale.handler.MediaHandler;
import com.fenbevik.easysale.handler.NotBackHandler;
import com.fenbevik.easysale.handler.PayHandler;
import com.fenbevik.easysale.handler.PopHandler;
import com.fenbevik.easysale.handler.RemovePageHandler;
import com.fenbevik.easysale.handler.SetStatusBarColor;
import com.fenbevik.easysale.handler.ShakeHandler;
import com.fenbevik.easysale.handler.ShareHandler;
import com.fenbevik.easysale.handler.SlidePopHandler;
import com.fenbevik.easysale.handler.skinTestHandler;
import com.fenbevik.easysale.http.api.DefaultHttpApiClient;
import com.fenbevik.easysale.http.request.CommonRequest;
import com.fenbevik.easysale.http.response.VersionResponse;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.receiver.EmReceiver;
import com.fenbevik.easysale.service.GetPermissionService;
import com.fenbevik.easysale.utils.ACache;
import com.fenbevik.easysale.utils.ActionSheetDialog;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;
import com.fenbevik.easysale.utils.WebViewPool;
import com.fenbevik.easysale.view.ProgressView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.yanzhenjie.album.Album;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WebViewActivity extends Activity implements ActionSheetDialog.DismissListener, EasyPermissions.PermissionCallbacks {

    /**
     * Public so handlers holding this activity can reach the bridge; getWebView returns the same
     * instance.
     */
    public BridgeWebView webView;
    //版本检查结果处理
    private Handler myhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only message 0 is acted on, and only when the response reports success with code
            // "200" and carries data.
            if (msg.what == 0 && response != null && response.getData() != null && response.getSuccess()
                    && response.getCode().equals("200")) {
                TNlmAndroidVersion version = response.getData();
                // The server's version field must be a plain integer string, otherwise
                // Integer.valueOf throws here on the main thread.
                int newVersion = Integer.valueOf(version.getfAndroidVersion());
                int versionCode;
                try {
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // With versionCode 0, any positive server version counts as newer.
                    versionCode = 0;
                }
                //用户已忽略的版本
                Object ignoreVersion = SharedPreferencesUtil.getObject("ignoreVersion");
                // Ignored only when the stored value's string form equals the new version exactly;
                // an empty stored value never matches.
                boolean ignored = ignoreVersion != null && !String.valueOf(ignoreVersion).equals("")
                        && String.valueOf(ignoreVersion).equals(String.valueOf(newVersion));
                if (newVersion > versionCode && !ignored) {
                    Intent in = new Intent(WebViewActivity.this, UptDialogActivity.class);
                    in.putExtra("downUrl", version.getfAndroidDownload());
                    in.putExtra("apkContent", version.getfAndroidExplain());
                    in.putExtra("apkVersion", "" + version.getfAndroidVersion());
                    startActivity(in);
                }
            }
            // Runs for every message, whether or not the version branch was taken.
            super.handleMessage(msg);
        }
    };
    private WebChromeClient xwebchromeclient;
    /**
     * Thin bar added inside the web view; the chrome client shows it while loading and hides it at
     * 100.
     */
    private ProgressView progressView;
    private EmReceiver emReceiver;
    private IntentFilter intentFilter;
    /**
     * Drawer root from the layout; its children are replaced by the pooled web view, and it is
     * handed back to the pool in onDestroy.
     */
    private DrawerLayout viewCon;
    /**
     * The three request codes tell onActivityResult which picker or camera result arrived: Album
     * multi-pick, system single pick or video, and photo capture.
     */
    private final int PICK_REQUEST = 0x1001;
    private final int PICONE_AND_VIDEO_REQUEST = 0x2001;
    private final int CAMERA_REQUEST = 0x3001;
    private VersionResponse response;
    /**
     * Set by exeCamera before launching the camera and read back in the CAMERA_REQUEST branch to
     * rebuild the photo URI.
     */
    private String capturePath;
    /**
     * Kept in a field so onPermissionsGranted can resume the download for request code 3.
     */
    private DownLoadHandler downLoadHandler;
    /**
     * Kept so onDestroy can unregister it from EventBus.
     */
    private skinTestHandler skinTest;
    /**
     * True between onResume and onStop; getDealerResBean drops events while it is false.
     */
    private boolean isRun;


    private String pageName;
    /**
     * Request code for the QR scan screen; onActivityResult reads its "result" extra.
     */
    public static final int SCAN_RES_CODE = 0xC0DE;
    /**
     * Time of the last back press on the home page; a second press within 2000 ms exits the app.
     */
    private long exitTime = 0;//退出标记

    private String url = null;

    /**
     * Needed for photo capture; requested with code 1, which onPermissionsGranted continues with
     * exeCamera.
     */
    private String[] permissions1 = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Needed for video capture; requested with code 2, which onPermissionsGranted continues by
     * starting the recorder.
     */
    private String[] permissions2 = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE};

    /**
     * Gallery selection limit: 1 uses the system single picker, anything larger uses the Album
     * multi-picker with this count.
     */
    private int picNum = 1;
    /**
     * Taken from the intent and passed to DrawerHandler; a value of "1" makes onBackPressed
     * rebuild the drawer handler for the activity below.
     */
    private String slideStatus = null;
    /**
     * Intent payload passed to the "ready" handler.
     */
    private String value = "";
    /**
     * When true, onKeyDown swallows keys not handled before it, and onBackPressed skips the
     * activity-list bookkeeping.
     */
    public boolean isNotBack = false;

    /**
     * Static, so it is shared by every instance and holds the pooled "slidePopWebView" page
     * fetched when a drawer opens.
     */
    private static BridgeWebView slideWebView;

    /**
     * Sets the flag that blocks back navigation in onKeyDown and onBackPressed.
     */
    public void setBack(boolean back) {
        isNotBack = back;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViewById, and EventBus registration here is matched by
        // unregister in onDestroy.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout);
        EventBus.getDefault().register(this);
        viewCon = findViewById(R.id.webViewConId);
        // The app-wide activity list is read in onBackPressed to find the screen beneath this one.
        MyApplication.actList.add(this);
        viewCon.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View view, float v) {

            }

            @Override
            public void onDrawerOpened(View view) {
                // Each time the drawer opens, the pooled slide page is fetched and its
                // transSlideDataRes handler is called with an empty payload.
                slideWebView = WebViewPool.getInstance().getPreWebView("slidePopWebView");
                slideWebView.callHandler("transSlideDataRes", "", new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }

            @Override
            public void onDrawerClosed(View view) {
            }

            @Override
            public void onDrawerStateChanged(int i) {
            }
        });
        // The web view comes from a shared pool rather than the layout, so it is attached by code
        // below.
        webView = WebViewPool.getInstance().getWebView(this);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        webView.getView().setOverScrollMode(View.OVER_SCROLL_NEVER); // 禁止滑动到底部后出现波纹
        //URL
        Intent intent = getIntent();
        // With no "id" extra the page comes from the url extra; with an id, a fixed detail URL
        // ending in that id is loaded, and pageName is fixed so the home-page branch never runs.
        if (intent.getStringExtra("id") == null) {
            url = intent.getStringExtra("url");
            pageName = intent.getStringExtra("pageName");
            slideStatus = intent.getStringExtra("slideStatus");
            value = intent.getStringExtra("value");
            webView.loadUrl(url);
        } else {//电子说明书id传参
            String id = intent.getStringExtra("id");
            pageName = "electronicDescriptionDetail";
            webView.loadUrl("https://store.example/es-app/electronicDescription/electronicDescriptionDetail/" + id);
        }
        // Clears the layout's own children so the pooled web view fills the drawer container
        // alone.
        viewCon.removeAllViews();
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewCon.addView(webView);
        progressView = new ProgressView(this);
        // 3 dp converted to pixels: at density 2.75, 3 * 2.75 + 0.5 = 8.75, truncated to 8 px.
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(this, 3)));
        progressView.setColor(getResources().getColor(R.color.colorPrimary));
        // Starts at 10 so the bar shows before the first progress callback arrives.
        progressView.setProgress(10);
        webView.addView(progressView);


        xwebchromeclient = getWebChromeClient();
        webView.setWebChromeClient(xwebchromeclient);

        //初始化成功回调函数
        webView.registerHandler("pageInit", new InitHandler(this));

        //分享
        webView.registerHandler("share", new ShareHandler(this, webView));

        //页签移除
        webView.registerHandler("pageRemove", new RemovePageHandler(this, webView));

        //扫一扫
        MediaHandler mediaHandler = new MediaHandler(this);
        // The scan, photo and video handlers are inner classes of one shared MediaHandler
        // instance.
        webView.registerHandler("scanQRCode", mediaHandler.new ScanQRCodeHandler());

        //下载文件
        downLoadHandler = new DownLoadHandler(this, webView);
        // The same instance is kept in downLoadHandler so a granted storage permission can resume
        // it.
        webView.registerHandler("fileDownLoad", downLoadHandler);

        //打开侧页
        webView.registerHandler("openSlide", new DrawerHandler(this, slideStatus));

        //清除缓存
        webView.registerHandler("clearCache", new ClearCacheHandler(this));

        //支付
        webView.registerHandler("pay", new PayHandler(this));

        //外部链接
        webView.registerHandler("openExternalLink", new ExternalLinkHandler(this));

        //陀螺仪事件
        webView.registerHandler("getGyroscope", new GyroscopeHandler(this, webView));

        //更改状态栏颜色
        webView.registerHandler("setStatusBarColor", new SetStatusBarColor(this));

        //注册初始化成功回调函数
        webView.registerHandler("ready", new InitSucceedHandler(this, webView, value));

        //注册禁止返回键方法
        webView.registerHandler("notBack", new NotBackHandler(this, webView));

        //文本复制
        webView.registerHandler("copy", new CopyHandler(this, webView));

        //spf皮肤测试
        skinTest = new skinTestHandler(this, webView);
        // Also stored in a field because onDestroy unregisters this object from EventBus.
        webView.registerHandler("skinTest", skinTest);

        //弹出页、侧滑弹出页、摇一摇
        webView.registerHandler("pop", new PopHandler(this, webView));
        webView.registerHandler("slidePop", new SlidePopHandler(this, webView));
        webView.registerHandler("shake", new ShakeHandler(this, webView));

        //拍照、录像
        webView.registerHandler("imageCapture", mediaHandler.new ImageCaptureHandler());
        webView.registerHandler("videoCapture", mediaHandler.new VideoCaptureHandler());

        // Home-page-only setup; onDestroy unregisters the receiver under the same condition, so
        // the two checks must stay in step.
        if (pageName == null || "homePage".equals(pageName)) {
            //注册广播
            emReceiver = new EmReceiver();
            intentFilter = new IntentFilter();
            intentFilter.addAction("action.firstpage");
            registerReceiver(emReceiver, intentFilter);
            // 打开推送的页面
            String pushUrl = intent.getStringExtra("pushUrl");
            String pushPageName = intent.getStringExtra("pushPageName");
            String pushPageSlide = intent.getStringExtra("pushSlideStatus");
            // A push URL opens a second WebViewActivity on top of the home page, carrying the push
            // page name and slide status as its own extras.
            if (pushUrl != null && !pushUrl.equals("")) {
                Intent intent1 = new Intent();
                intent1.setClass(WebViewActivity.this, WebViewActivity.class);
                intent1.putExtra("url", pushUrl);
                intent1.putExtra("pageName", pushPageName);
                intent1.putExtra("slideStatus", pushPageSlide);
                startActivity(intent1);
            }
            //获取权限服务
            Intent intent1 = new Intent(this, GetPermissionService.class);
            startService(intent1);
            // Posted on the main thread after this activity registered, so every registered
            // instance, this one included, gets isSave true through getisSave.
            EventBus.getDefault().post(new IsSave(true));
            // Starts the background version check whose result is handled by myhandler.
            getVersion();
        } else {
            if (url != null) {
                //改变图片个数
                if (url.indexOf("/promotionActivity/promotionActivityApply/") != -1 || url.indexOf("/productExperience/productExperienceApply") != -1) {
                    picNum = 9;
                }
            }
        }
        // 申请权限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "没有权限,请手动开启定位权限", Toast.LENGTH_SHORT).show();
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 5);
        }
    }


    //获取acity状态
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getStatus(Status status) {
        // Type 1 sends "1" to the slide page's backstageRes handler, and any other type sends "0".
        // Nothing is sent when the slide page is not in the pool.
        if (status.getType() == 1) {
            BridgeWebView slide = WebViewPool.getInstance().getPreWebView("slidePopWebView");
            if (slide == null) {
                return;
            }
            slide.callHandler("backstageRes", "1", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        } else {
            BridgeWebView slide = WebViewPool.getInstance().getPreWebView("slidePopWebView");
            if (slide == null) {
                return;
            }
            slide.callHandler("backstageRes", "0", new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    /**
     * Gate for pushing dealer info to the pages; changed only by IsSave events.
     */
    private boolean isSave = true;

    @Override
    protected void onResume() {
        super.onResume();
        isRun = true;
        // On each resume the cached dealer info is sent to both the slide page and this page. Any
        // early return, such as an empty cache or a missing slide page, leaves this page unsent as
        // well.
        if (isSave) {
            ACache aCache = ACache.get(this);
            if (aCache.getAsString("__ES_APP_DEALER_INFO__") == null) {
                return;
            }
            String dealerInfo = aCache.getAsString("__ES_APP_DEALER_INFO__");
            if (dealerInfo == null || dealerInfo.equals("")) {
                return;
            }
            BridgeWebView slide = WebViewPool.getInstance().getPreWebView("slidePopWebView");
            if (slide == null) {
                return;
            }
            slide.callHandler("getDealerRes", dealerInfo, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
            webView.callHandler("getDealerRes", dealerInfo, new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here until the next onResume, dealer events are ignored; onResume sends whatever
        // the cache then holds.
        isRun = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getDealerResBean(final GetDealerResBean response) {
        // Both the visible-state flag and the save flag must be true; otherwise the event is
        // dropped.
        if (isRun && isSave) {
            BridgeWebView slide = WebViewPool.getInstance().getPreWebView("slidePopWebView");
            if (slide == null) {
                return;
            }
            slide.callHandler("getDealerRes", response.getResponse(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {

                }
            });
            webView.callHandler("getDealerRes", response.getResponse(), new CallBackFunction() {
                @Override
                public void onCallBack(String data) {
                    Log.e("getDealerRes", response.getResponse());
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getisSave(IsSave isSaves) {
        isSave = isSaves.isSave();
    }

    /**
     * The field gets a fresh response object before the thread starts, so myhandler's null check
     * passes once the worker replaces it with the server's reply.
     */
    protected void getVersion() {

        response = new VersionResponse();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Locks the object that was current when the thread ran. The assignment below then
                // points the field at a new object.
                synchronized (response) {

                    HashMap<String, String> params = new HashMap<>();
                    final CommonRequest request = new CommonRequest("user/auth/getAppVersion", params, VersionResponse.class);
                    try {
                        // Message 0 is sent only when execute returns. An exception is logged and
                        // no message is sent, so no update dialog appears.
                        response = (VersionResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                        myhandler.sendEmptyMessage(0);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }


    //得到webview的页面名称
    public String getPageName() {
        return pageName;
    }

    /**
     * Builds a directory named after the package at the external storage root, creating it if
     * absent, and returns the fixed file MyPic.jpg inside it.
     */
    private File getTempFile(Context context) {
        //创建临时文件
        File file = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        if (!file.exists()) file.mkdir();
        return new File(file, "MyPic.jpg");
    }


    /**
     * 构建webchromeclient
     */
    private WebChromeClient getWebChromeClient() {
        xwebchromeclient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webViews, int progress) {
                LogUtils.getInstance().e("WebViewProgress:" + progress);
                // Exactly 100 hides the bar; any other value shows it and moves it to that value.
                if (progress == 100) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(progress);
                }
                super.onProgressChanged(webViews, progress);
            }

            // Single-Uri chooser entry points. An earlier pending callback is answered with null
            // before it is replaced, so that request does not stay open.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                //取消上次的mFilePathCallback
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = valueCallback;
                select(null);//选择图片
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                //取消上次的mFilePathCallback
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = valueCallback;
                select(acceptType);//选择图片
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                //取消上次的mFilePathCallback
                if (mFilePathCallback != null)
                    mFilePathCallback.onReceiveValue(null);
                mFilePathCallback = valueCallback;
                select(acceptType);//选择图片
            }

            // Array-based chooser: an earlier pending request is answered with an empty array, and
            // only the first accept type picks the sheet, with null when none is given. Returning
            // true tells the web view that this code will answer filePathCallback.
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             WebChromeClient.FileChooserParams fileChooserParams) {
                //取消上次的mFilePathCallback
                if (mFilePathCallbackArray != null)
                    mFilePathCallbackArray.onReceiveValue(new Uri[]{});

                String type[] = fileChooserParams.getAcceptTypes();
                mFilePathCallbackArray = filePathCallback;
                String acceptType;
                if (type.length > 0) acceptType = type[0];
                else acceptType = null;
                select(acceptType);//选择图片
                return true;
            }

        };
        return xwebchromeclient;
    }

    //拍摄照片
    private void exeCamera() {
        // Without mounted external storage only a toast is shown and the camera does not start.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The capture file name is the current time in milliseconds plus ".jpg" at the
            // external storage root. The path is kept in capturePath for onActivityResult.
            capturePath = Environment.getExternalStorageDirectory()
                    + "/" + System.currentTimeMillis() + ".jpg";
            // The camera receives a content URI whose authority is the package name plus
            // ".fileprovider"; the CAMERA_REQUEST branch rebuilds the URI with the same authority.
            i.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(capturePath)));
            startActivityForResult(i, CAMERA_REQUEST);
        } else {
            Toast.makeText(MyApplication.getIns(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
        }
    }

    private void select(String acceptType) {
        //选择图片
        if ("image/*".equals(acceptType)) {
            //1、使用ActionSheetDialog方式
            new ActionSheetDialog(this).builder()
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {

                                    // With both permissions the camera starts at once. Otherwise
                                    // they are requested with code 1, and onPermissionsGranted
                                    // starts the camera later.
                                    if (EasyPermissions.hasPermissions(WebViewActivity.this, permissions1)) {
                                        //相机
                                        exeCamera();
                                    } else {
                                        EasyPermissions.requestPermissions(WebViewActivity.this, "需要获取您的相册、照相使用权限", 1, permissions1);
                                    }
                                }
                            }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // picNum 1 uses the system picker, whose single URI returns under
                            // PICONE_AND_VIDEO_REQUEST. Larger values use the Album picker, whose
                            // path list returns under PICK_REQUEST.
                            if (picNum == 1) {
                                Intent i = new Intent(Intent.ACTION_PICK);
                                i.setType("image/*");
                                startActivityForResult(i, PICONE_AND_VIDEO_REQUEST);
                            } else {
                                //相册
                                Album.album(WebViewActivity.this)
                                        .requestCode(PICK_REQUEST) // 请求码。
                                        .statusBarColor(getResources().getColor(R.color.colorPrimary)) // 状态栏颜色。
                                        .toolBarColor(getResources().getColor(R.color.colorPrimary)) // Toolbar颜色。
                                        .title("相册") // Toolbar标题。
                                        .camera(false) // 是否有拍照功能。
                                        .columnCount(4) // 列数。
                                        .selectCount(picNum) // 选择数量。
                                        .start(); // 开始选择。
                            }
                        }
                    }).setDismissAction(this).show();
        } else {
            new ActionSheetDialog(this).builder()
                    .setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem("拍摄小视频", ActionSheetDialog.SheetItemColor.Blue,
                            new ActionSheetDialog.OnSheetItemClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Recording needs the camera and phone-state permissions;
                                    // otherwise code 2 is requested and onPermissionsGranted
                                    // starts the recorder.
                                    if (EasyPermissions.hasPermissions(WebViewActivity.this, permissions2)) {
                                        //视频
                                        Intent intent = new Intent(
                                                MediaStore.ACTION_VIDEO_CAPTURE);
                                        startActivityForResult(intent, PICONE_AND_VIDEO_REQUEST);
                                    } else {
                                        EasyPermissions.requestPermissions(WebViewActivity.this, "需要获取您的电话使用权限", 2, permissions2);


                                    }

                                }
                            }).addSheetItem("视频", ActionSheetDialog.SheetItemColor.Blue,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            //视频
                            Intent i = new Intent(Intent.ACTION_PICK, null);
                            i.setType("video/*");
                            startActivityForResult(i, PICONE_AND_VIDEO_REQUEST);
                        }
                    }).setDismissAction(this).show();
        }
    }

    /**
     * Answers any pending chooser with null or an empty array, then clears both fields so a later
     * answer cannot reach a finished request.
     */
    @Override
    public void dismiss() {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }

        if (mFilePathCallbackArray != null) {
            mFilePathCallbackArray.onReceiveValue(new Uri[]{});
        }
        mFilePathCallback = null;
        mFilePathCallbackArray = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //页面底层元素回调，处理上传图片结果
        try {
            // Each branch answers the pending callbacks, and the code after the switch clears
            // them. Example: three paths from the Album picker become a Uri array of length 3
            // built with Uri.fromFile.
            switch (requestCode) {
                case PICK_REQUEST:
                    //解析选择结果。
                    ArrayList<String> pathList = Album.parseResult(data);
                    Uri[] results = new Uri[pathList.size()];
                    for (int i = 0; i < pathList.size(); i++)
                        results[i] = Uri.fromFile(new File(pathList.get(i)));
                    mFilePathCallbackArray.onReceiveValue(results);
                    break;

                // A non-null URI goes to whichever callback is set, wrapped in a one-element array
                // for the array form; a null URI sends null or an empty array.
                case PICONE_AND_VIDEO_REQUEST: {
                    Uri result = data.getData();
                    if (result != null) {
                        if (mFilePathCallback != null)
                            mFilePathCallback.onReceiveValue(result);
                        if (mFilePathCallbackArray != null)
                            mFilePathCallbackArray.onReceiveValue(new Uri[]{result});
                    } else {
                        if (mFilePathCallback != null)
                            mFilePathCallback.onReceiveValue(null);
                        if (mFilePathCallbackArray != null)
                            mFilePathCallbackArray.onReceiveValue(new Uri[]{});
                    }
                    break;
                }
                case CAMERA_REQUEST:

                    // The URI is rebuilt from capturePath, but it is delivered only when the
                    // camera returned RESULT_OK; otherwise null or an empty array is sent.
                    Uri result = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", new File(capturePath));
                    if (result != null && resultCode == RESULT_OK) {

                        if (mFilePathCallback != null) {
                            mFilePathCallback.onReceiveValue(result);
                        }
                        if (mFilePathCallbackArray != null)
                            mFilePathCallbackArray.onReceiveValue(new Uri[]{result});
                    } else {
                        if (mFilePathCallback != null)
                            mFilePathCallback.onReceiveValue(null);


                        if (mFilePathCallbackArray != null)
                            mFilePathCallbackArray.onReceiveValue(new Uri[]{});
                    }
                    break;
            }
            mFilePathCallback = null;
            mFilePathCallbackArray = null;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // After a normal run the fields are already null here, so this only answers callbacks
            // left set when an exception skipped the clearing above.
            if (mFilePathCallback != null)
                mFilePathCallback.onReceiveValue(null);


            if (mFilePathCallbackArray != null) {
                mFilePathCallbackArray.onReceiveValue(new Uri[]{});
            }

        }
        mFilePathCallback = null;
        mFilePathCallbackArray = null;

        //处理扫一扫回调
        if (requestCode == SCAN_RES_CODE) {
            //扫描结果回调
            if (resultCode == RESULT_OK) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("success", true);
                map.put("code", data.getStringExtra("result"));
                String json = new Gson().toJson(map);
                webView.callHandler("QRCodeStringRes", json, new CallBackFunction() {

                    @Override
                    public void onCallBack(String data) {

                    }
                });
            }
        }
        //处理文件上传回调
        if (requestCode == 0) {
            if (mUploadMessage == null) {
                return;
            }
            Uri result = data == null || resultCode != RESULT_OK ? null
                    : data.getData();

            mUploadMessage.onReceiveValue(result);

            mUploadMessage = null;

        }


    }

    /**
     * Package-visible single-Uri callback, read only by the request-code-0 branch of
     * onActivityResult; null means nothing is pending.
     */
    ValueCallback<Uri> mUploadMessage;
    /**
     * Pending page file requests, single-URI and array forms; every answer path sets them back to
     * null after replying.
     */
    private ValueCallback<Uri> mFilePathCallback;
    private ValueCallback<Uri[]> mFilePathCallbackArray;


    //返回键方法
    @Override
    public void onBackPressed() {
        // The default handling runs first and finishes this activity. When back is not blocked,
        // this activity then leaves the shared list and the new top entry is checked. Example:
        // list [home, detail]; back on detail leaves [home], and a drawer handler is created for
        // home only if its slideStatus is "1".
        super.onBackPressed();
        if (isNotBack == false) {
            MyApplication.actList.remove(this);
            // An empty list after removal gives -1, and the method returns without looking
            // further.
            if (MyApplication.actList.size() - 1 < 0) {
                return;
            }
            WebViewActivity webViewActivity = MyApplication.actList.get(MyApplication.actList.size() - 1);
            if (webViewActivity.getSlideStatus() != null && webViewActivity.getSlideStatus().equals("1")) {
                new DrawerHandler(webViewActivity, webViewActivity.getSlideStatus());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both EventBus subscribers registered for this screen are removed before the web view
        // goes back to the pool.
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(skinTest);
        MyApplication.actList.remove(this);
        WebViewPool.getInstance().removeWebView(viewCon, this.webView);
        // Same condition as the registration in onCreate, so unregister only runs when the
        // receiver was registered.
        if (pageName == null || "homePage".equals(pageName)) {
            unregisterReceiver(emReceiver);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the home page a back press more than 2000 ms after the last one only shows a toast
        // and records the time. A press within 2000 ms stops the page, finishes and ends the
        // process. Example: presses at 0 and 1500 ms exit; presses at 0 and 2500 ms show the toast
        // twice.
        if ("homePage".equals(pageName) && keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序",
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                webView.stopLoading(); // 停止加载
                webView.loadUrl(null);
                finish();
                System.exit(0);
            }
            return true;
        }
        // When back is blocked every other key is consumed too, so the back key never reaches
        // onBackPressed through the default handling.
        if (isNotBack) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    //得到侧页状态
    public String getSlideStatus() {
        return slideStatus;
    }

    private int dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel instead of
        // truncating.
        return (int) (dp * scale + 0.5f);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Code 1 re-checks the camera permission on API 23 and above before capturing, so a
        // partial grant of permissions1 does not start the camera.
        if (requestCode == 1) {
            if (android.os.Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA)
                        == PackageManager.PERMISSION_GRANTED) {
                    exeCamera();
                }
            }
        }
        if (requestCode == 2) {
            Intent intent = new Intent(
                    MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(intent, PICONE_AND_VIDEO_REQUEST);
        }
        if (requestCode == 3) {
            // Code 3 resumes the download held by the downLoadHandler field.
            downLoadHandler.exeDownload();
        }
        if (requestCode == 4) {
            Toast.makeText(MyApplication.getIns(),"获取权限成功",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, whatever its request code, answers pending chooser requests with null or an
        // empty array and clears them. A permanent denial also opens the app settings dialog.
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(null);
        }

        if (mFilePathCallbackArray != null) {
            mFilePathCallbackArray.onReceiveValue(new Uri[]{});
        }
        mFilePathCallback = null;
        mFilePathCallbackArray = null;
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }
}
