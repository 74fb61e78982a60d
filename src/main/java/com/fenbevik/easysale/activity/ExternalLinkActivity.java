/*
 * Hosts a bridged X5 WebView that loads the "url" extra. It shows the title bar only when
 * "showheader" is non-zero, and the share button only when "header" is non-empty. A share tap
 * opens a board listing the platforms the JShare SDK reports. Choosing one shares a webpage built
 * from header, text and coverUrl, with an image downloaded from imageUrl on a background thread
 * or, if that is empty, the launcher icon; the outcome is toasted through a main-thread Handler. A
 * custom chrome client drives a thin progress bar and, for full-screen video, swaps the WebView
 * for the player view in landscape. Page JavaScript can call registered bridge handlers to share,
 * to close this activity, or to save, read and delete cached values.
 */
package com.fenbevik.easysale.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.share.android.api.PlatActionListener;
import cn.jiguang.share.android.api.Platform;
import cn.jiguang.share.android.api.ShareParams;
import cn.jiguang.share.facebook.Facebook;
import cn.jiguang.share.facebook.messenger.FbMessenger;
import cn.jiguang.share.jchatpro.JChatPro;
import cn.jiguang.share.qqmodel.QQ;
import cn.jiguang.share.qqmodel.QZone;
import cn.jiguang.share.twitter.Twitter;
import cn.jiguang.share.wechat.Wechat;
import cn.jiguang.share.wechat.WechatFavorite;
import cn.jiguang.share.wechat.WechatMoments;
import cn.jiguang.share.weibo.SinaWeibo;
import cn.jiguang.share.weibo.SinaWeiboMessage;

import com.fenbevik.easysale.R;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.handler.CacheHandler;
import com.fenbevik.easysale.handler.ShareHandler;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.BridgeWebViewClient;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.jsbridge.DefaultHandler;
import com.fenbevik.easysale.share.ShareBoard;
import com.fenbevik.easysale.share.ShareBoardlistener;
import com.fenbevik.easysale.share.SnsPlatform;
import com.fenbevik.easysale.utils.BitmapUtil;
import com.fenbevik.easysale.utils.StringUtils;
import com.fenbevik.easysale.view.ProgressView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 应用内嵌浏览器。
 */

public class ExternalLinkActivity extends Activity {

    /**
     * ShareHandler receives this bridge view, and the video client removes it from and restores it
     * to its parent.
     */
    public BridgeWebView webView;
    //处理视频全屏及加载进度
    private WebChromeClientVideo xwebchromeclient;

    private ImageView iv_share;
    private RelativeLayout rl_head;
    private ProgressView progressView;//自定义加载部分
    private String url; //连接
    private String title; //标题（app里面）
    private String coverUrl; //share连接
    private String header;//分享标题
    private String text;//分享内容
    private String imageUrl;//分享的图片
    private int showheader;//是否显示头部 0：不显示


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_external_link);


        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        title = intent.getStringExtra("title");
        coverUrl = intent.getStringExtra("coverUrl");
        header = intent.getStringExtra("header");
        text = intent.getStringExtra("text");
        imageUrl = intent.getStringExtra("imageUrl");
        // When the extra is missing it defaults to 0, so the title bar is hidden unless the caller
        // passes a non-zero value.
        showheader = intent.getIntExtra("showheader", 0);

        iv_share = findViewById(R.id.iv_share);
        rl_head = findViewById(R.id.rl_head);
        // Both null and "" hide the share button, because TextUtils.isEmpty treats them the same.
        if (TextUtils.isEmpty(header)) {
            iv_share.setVisibility(View.GONE);
        }
        if (showheader == 0) {
            rl_head.setVisibility(View.GONE);
        }
        TextView linkViewTitle = findViewById(R.id.linkViewTitle);
        webView = findViewById(R.id.linkWebView);
        ImageView linkBackBtn = findViewById(R.id.linkBackBtn);
        linkViewTitle.setText(title);
        webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); //仅调试版可远程调试
        webView.setDefaultHandler(new DefaultHandler());
        //启用绘图缓存
        webView.setDrawingCacheEnabled(true);
        //清除缓存
        webView.clearCache(true);
        //清除历史记录
        webView.clearHistory();

        WebSettings settings = webView.getSettings();
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW); //不允许混合内容

        //这个属性用于设置是否使用"wide viewport"。当值为true时,WebView将启用一个支持HTML的"viewport"标签的宽的综述模式,布局页面会被扩展到与宽综述一致的尺寸,否则,布局页面的宽将被限制到WebView的宽。默认值为:false。
        settings.setUseWideViewPort(true);
        //这个属性用于设置是否在页面加载完成后适应WebView的尺寸。当值true,如果页面大于WebView的尺寸,将会缩放至合适的尺寸。注意,这个属性在值被改变后应该立即被调用。默认值为:false。
        settings.setLoadWithOverviewMode(true);
        if (xwebchromeclient != null){
            webView.setWebChromeClient(xwebchromeclient);
        }
        settings.setDatabaseEnabled(true);//允许存储数据
        settings.setDomStorageEnabled(true);//HTML5支持的缓存数据开启
        String appCacheDir = MyApplication.getIns().getCacheDir().getAbsolutePath();
        settings.setAppCacheEnabled(true); //允许缓存
        // The setAppCacheMaxSize call further down runs later and replaces this 8 × 1024 × 1024 =
        // 8,388,608 byte limit with Long.MAX_VALUE.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);//缓存文件的最大（WebView自身）
        settings.setAppCachePath(appCacheDir); //设置h5缓存路径（字符串）
        settings.setAllowFileAccess(true); //允许访问文件


        //能够支持JavaScript
        settings.setJavaScriptEnabled(true);
        //设置允许JS弹窗
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        //允许访问文件
        settings.setAllowFileAccess(true);

        //设置加载进来的页面自适应手机屏幕（文字重新排列）
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setSupportZoom(true);  //支持缩放

        settings.setBuiltInZoomControls(true);//设置内置的缩放控件。
        settings.setUseWideViewPort(true); //自适应屏幕

        //支持通过JS打开新的窗口（WebViewClient：打开新的URL,自动打开浏览器）
        settings.setSupportMultipleWindows(true);

        settings.setAppCacheEnabled(true);//启用应用缓存

        settings.setDomStorageEnabled(true); //设置DOM存储已启用

        settings.setGeolocationEnabled(true); //启用定位

        settings.setAppCacheMaxSize(Long.MAX_VALUE); //设置应用缓存的最大值

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);//告诉WebView启用插件

        settings.setCacheMode(WebSettings.LOAD_NO_CACHE); //关闭缓存机制

        // The database files go in a "dbCachePath" folder under the application cache directory.
        settings.setDatabasePath(MyApplication.getIns().getCacheDir().getAbsolutePath() + "/dbCachePath"); //设置数据库缓存路径

        //更改用户代理
        String userAgentString = settings.getUserAgentString();
        //用于区分版本
        //安卓标识
        userAgentString = userAgentString + " esapp/1.1.2";

        // Pages and servers receive the stock user agent followed by the token " esapp/1.1.2",
        // which lets them tell requests from this app apart.
        settings.setUserAgentString(userAgentString);


        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the touch unconsumed, so the WebView still scrolls, zooms
                // and clicks as usual.
                return false;
            }
        });
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            // The local settings object is captured here. Each finished page turns network image
            // loading on.
            @Override
            public void onPageFinished(WebView view, String s) {
                super.onPageFinished(view, s);
                //能加载图片
                settings.setBlockNetworkImage(false);
            }
        });

        //加载链接
        webView.loadUrl(url);
        linkBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //分享
        iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareBoard();
            }
        });

        //加载进度条
        progressView = new ProgressView(this);
        // The bar is 3 dp tall. At density 2.0 that gives 3 × 2 + 0.5 = 6.5, which is cast to 6
        // px.
        progressView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(this, 3)));
        progressView.setColor(getResources().getColor(R.color.colorPrimary));
        // Starting at 10 makes the bar visible before the first progress callback arrives.
        progressView.setProgress(10);
        // The bar is added as a child of the WebView, so it draws over the top of the page.
        webView.addView(progressView);

        //X5内核视频播放设置
        if (webView.getX5WebViewExtension() != null) {

            Bundle data = new Bundle();
            data.putBoolean("standardFullScreen", true); // true表示标准全屏，false表示X5全屏；不设置默认false。

            data.putBoolean("supportLiteWnd", false); // false：关闭小窗；true：开启小窗；不设置默认true。
            data.putInt("DefaultVideoScreen", 1); // 1：以页面内开始播放，2：以全屏开始播放；不设置默认：1

            webView.getX5WebViewExtension().invokeMiscMethod("setVideoParams", data);
        }

        //调用其他x5内核播放器
        xwebchromeclient = getWebChromeClient();
        // This client is installed after the progress bar exists, because its progress callback
        // uses progressView.
        webView.setWebChromeClient(xwebchromeclient);

        webView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); //仅调试版可远程调试
        webView.setDefaultHandler(new DefaultHandler());
        //启用绘图缓存
        webView.setDrawingCacheEnabled(true);
        //清除缓存
        webView.clearCache(true);
        //清除历史记录
        webView.clearHistory();
        //自定义的js交互桥接层，注册分享方法
        webView.registerHandler("share", new ShareHandler(ExternalLinkActivity.this, webView));
        //H5关闭这个页面的回调方法
        webView.registerHandler("pageRemove", new finishHandler());
        // A single CacheHandler instance backs all three inner handlers, so save, get and delete
        // work through the same outer object. The strings are the names page scripts call, so
        // renaming them breaks those calls.
        CacheHandler cacheHandler = new CacheHandler();
        webView.registerHandler("saveCache",cacheHandler.new SaveHandler());
        webView.registerHandler("getCache",cacheHandler.new GetHandler());
        webView.registerHandler("deleteCache",cacheHandler.new DeleteHandler());
    }


    private ShareBoard mShareBoard;

    private void showShareBoard() {
        // The board is built once, on the first tap, and reused afterwards. If the SDK returns a
        // null list, an empty board is still shown.
        if (mShareBoard == null) {
            mShareBoard = new ShareBoard(ExternalLinkActivity.this);
            List<String> list = JShareInterface.getPlatformList();
            if (list != null) {
                for (String platform : list) {
                    SnsPlatform snsPlatform = createSnsPlatform(platform);
                    mShareBoard.addPlatform(snsPlatform);
                }
            }
            // The listener field is already set when this runs, because field initializers
            // complete during construction, before onCreate.
            mShareBoard.setShareboardclickCallback(mShareBoardlistener);
        }
        mShareBoard.show();
    }

    // 根据平台名创建分享面板中的平台项。
    public static SnsPlatform createSnsPlatform(String platformName) {
        // Maps an SDK platform name to three resource-name strings. For example, Wechat.Name gives
        // the keyword and title "jiguang_socialize_wechat" and the text
        // "jiguang_socialize_text_weixin_key".
        String keyword = "";
        String shareTitle = "";
        String shareText = "";
        // A null platformName throws here, at the first comparison. Each branch compares against
        // one SDK Name constant in turn.
        if (platformName.equals(Wechat.Name)) {
            // 微信
            keyword = "jiguang_socialize_wechat";
            shareTitle = "jiguang_socialize_wechat";
            shareText = "jiguang_socialize_text_weixin_key";
        } else if (platformName.equals(WechatMoments.Name)) {
            // 微信朋友圈
            keyword = "jiguang_socialize_wxcircle";
            shareTitle = "jiguang_socialize_wxcircle";
            shareText = "jiguang_socialize_text_weixin_circle_key";
        } else if (platformName.equals(WechatFavorite.Name)) {
            // 微信收藏
            keyword = "jiguang_socialize_wxfavorite";
            shareTitle = "jiguang_socialize_wxfavorite";
            shareText = "jiguang_socialize_text_weixin_favorite_key";
        } else if (platformName.equals(SinaWeibo.Name)) {
            // 新浪微博
            keyword = "jiguang_socialize_sina";
            shareTitle = "jiguang_socialize_sina";
            shareText = "jiguang_socialize_text_sina_key";
        } else if (platformName.equals(SinaWeiboMessage.Name)) {
            // 新浪微博(私信)
            keyword = "jiguang_socialize_sina";
            shareTitle = "jiguang_socialize_sina";
            shareText = "jiguang_socialize_text_sina_msg_key";
        } else if (platformName.equals(QQ.Name)) {
            // 手机QQ
            keyword = "jiguang_socialize_qq";
            shareTitle = "jiguang_socialize_qq";
            shareText = "jiguang_socialize_text_qq_key";
        } else if (platformName.equals(QZone.Name)) {
            // qq空间
            keyword = "jiguang_socialize_qzone";
            shareTitle = "jiguang_socialize_qzone";
            shareText = "jiguang_socialize_text_qq_zone_key";
        } else if (platformName.equals(Facebook.Name)) {
            //Facebook
            keyword = "jiguang_socialize_facebook";
            shareTitle = "jiguang_socialize_facebook";
            shareText = "jiguang_socialize_text_facebook_key";
        } else if (platformName.equals(FbMessenger.Name)) {
            //Messenger
            keyword = "jiguang_socialize_messenger";
            shareTitle = "jiguang_socialize_messenger";
            shareText = "jiguang_socialize_text_messenger_key";
        } else if (Twitter.Name.equals(platformName)) {
            //Twitter
            keyword = "jiguang_socialize_twitter";
            shareTitle = "jiguang_socialize_twitter";
            shareText = "jiguang_socialize_text_twitter_key";
        } else if (platformName.equals(JChatPro.Name)) {
            //JChatPro
            shareText = "jiguang_socialize_text_jchatpro_key";

        } else {
            // An unknown platform shows its raw name as the text, with an empty keyword and title.
            shareText = platformName;
        }
        return ShareBoard.createSnsPlatform(shareText, platformName, keyword, shareTitle, 0);
    }

    private ShareBoardlistener mShareBoardlistener = new ShareBoardlistener() {
        @Override
        public void onclick(SnsPlatform snsPlatform, String platform) {
            // Sharing uses only the platform name string. The SnsPlatform item is not read.
            share(platform);
        }
    };

    /**
     * Shares the current page as a webpage link. Title, text and URL come from the intent extras
     * header, text and coverUrl.
     */
    private void share(final String platform) {
        //进行分享调用，设置分享属性以及分享回调。
        final ShareParams shareParams = new ShareParams();
        shareParams.setShareType(Platform.SHARE_WEBPAGE);
        shareParams.setTitle(header);
        shareParams.setText(text);
        shareParams.setUrl(coverUrl);
        //网络图片
        if (StringUtils.isEmpty(imageUrl)) {
            //本地图片（应用icon）
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            shareParams.setImageData(bitmap);
            JShareInterface.share(platform, shareParams, mShareListener);
        } else {
            // A remote image is downloaded on a new plain thread, so the share call, and possibly
            // the listener callbacks, run off the main thread.
            new Thread() {
                @Override
                public void run() {
                    //转化图片进行分享
                    Bitmap bitmap = BitmapUtil.returnBitmap(imageUrl);
                    shareParams.setImageData(bitmap);
                    JShareInterface.share(platform, shareParams, mShareListener);
                }
            }.start();
        }
    }

    /**
     * 分享的回调。
     */
    private PlatActionListener mShareListener = new PlatActionListener() {
        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享成功";
                handler.sendMessage(msg);
            }

        }

        @Override
        public void onError(Platform platform, int action, int errorCode, Throwable error) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "分享失败";
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.obj = "取消分享";
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity,
     * which is the main thread, so the toasts are safe to show from any callback thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            // Appending "" turns a null obj into the text "null" instead of throwing.
            Toast.makeText(ExternalLinkActivity.this, obj + "", Toast.LENGTH_SHORT).show();
        }
    };

    //处理视频全屏播放
    public class WebChromeClientVideo extends WebChromeClient {
        /**
         * Holds the WebView while the full-screen video view takes its place. onHideCustomView
         * puts it back.
         */
        View myNormalView;
        View myVideoView;
        /**
         * Kept so the player can be told once that full screen has ended. It is cleared after use.
         */
        IX5WebChromeClient.CustomViewCallback callback;

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
            // The list is the pre-order flattening of the player view. Only a total of exactly 35
            // or 38 descendants triggers hiding; with any other count nothing is hidden.
            List<View> allChildViews = getAllChildViews(view);
            if (allChildViews.size() == 35){
                //隐藏播放器中的部分控件
                allChildViews.get(12).setVisibility(View.INVISIBLE);
                allChildViews.get(13).setVisibility(View.INVISIBLE);
                allChildViews.get(14).setVisibility(View.INVISIBLE);
                allChildViews.get(23).setVisibility(View.INVISIBLE);
            } else if (allChildViews.size() == 38){
                allChildViews.get(15).setVisibility(View.INVISIBLE);
                allChildViews.get(16).setVisibility(View.INVISIBLE);
                allChildViews.get(17).setVisibility(View.INVISIBLE);
                allChildViews.get(26).setVisibility(View.INVISIBLE);

            }
            //切换为横屏，并用视频视图替换webView
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            FrameLayout normalView = webView;
            // The video view goes into the WebView's old parent, so it fills the same container.
            ViewGroup viewGroup = (ViewGroup) normalView.getParent();
            viewGroup.removeView(normalView);
            viewGroup.addView(view);
            myVideoView = view;
            myNormalView = normalView;
            callback = customViewCallback;
        }

        @Override
        public void onHideCustomView() {
            //切换回竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            //通知视频已退出全屏
            if (callback != null) {
                callback.onCustomViewHidden();
                callback = null;
            }
            // The WebView is re-added at the end of the video view's parent's child list, because
            // addView is called without an index.
            if (myVideoView != null) {
                ViewGroup viewGroupFull = (ViewGroup) myVideoView.getParent();
                viewGroupFull.removeView(myVideoView);
                viewGroupFull.addView(myNormalView);
            }
        }


        //遍历视图的子类
        @RequiresApi(api = Build.VERSION_CODES.M)
        public List<View> getAllChildViews(View view) {
            // The list is built depth-first and pre-order and does not include the root. For a
            // root with children A (which has child a1) and B, the result is [A, a1, B]. A view
            // that is not a ViewGroup yields an empty list.
            List<View> allChildren = new ArrayList<View>();
            if (view instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) view;
                for (int i = 0; i < vp.getChildCount(); i++) {
                    View viewChild = vp.getChildAt(i);
                    // The class-name log needs API 23, hence the version check for each child.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        Log.d("hhc", "ClassName: " + viewChild.getAccessibilityClassName().toString());
                    allChildren.add(viewChild);
                    //重新递归调用子类的getAllChildren()
                    allChildren.addAll(getAllChildViews(viewChild));
                }
            }
            return allChildren;
        }
    }

    private WebChromeClientVideo getWebChromeClient() {
        // Also stores the client in the field, so the field and the returned value are the same
        // object.
        xwebchromeclient = new WebChromeClientVideo() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden. Any other value shows it and sets it, so 45 shows the
                // bar at 45.
                if (newProgress == 100) {
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        };
        return xwebchromeclient;
    }

    private int dp2px(Context context, float dp) {
        Resources r = context.getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        // Adding 0.5 before the int cast rounds to the nearest pixel. For 3 dp at density 2.75,
        // 8.25 + 0.5 = 8.75 becomes 8.
        return (int) (dp * metrics.density + 0.5f);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //销毁webView
        webView.destroy();
    }

    //H5给的实现方法（退出当前Webview所在的Appactivity）
    class finishHandler implements BridgeHandler {

        @Override
        public void handler(String data, CallBackFunction callBackFunction) {
            // The page's data is ignored, and no reply is sent back through callBackFunction. The
            // activity simply closes.
            finish();
        }
    }
}
