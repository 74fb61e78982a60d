package com.fenbevik.easysale.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.handler.CacheGlobalVariableHandler;
import com.fenbevik.easysale.handler.CacheHandler;
import com.fenbevik.easysale.handler.PageNamesHandler;
import com.fenbevik.easysale.handler.RmMiddlePagesHandler;
import com.fenbevik.easysale.handler.RmPageByNmHandler;
import com.fenbevik.easysale.handler.ThirdLoginHandler;
import com.fenbevik.easysale.handler.TransDataHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.BridgeWebViewClient;
import com.fenbevik.easysale.jsbridge.BridgeWebViewSlide;
import com.fenbevik.easysale.jsbridge.DefaultHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebViewPool {

    /**
     * Idle views ready to hand out; getWebView takes index 0 and removeWebView appends, so views
     * are reused first-in, first-out.
     */
    private static List<BridgeWebView> available = new ArrayList<>();
    /**
     * Views handed out by getWebView that have not yet come back through removeWebView.
     */
    private static List<BridgeWebView> inUse = new ArrayList<>();
    /**
     * Preloaded views looked up by page name; init puts the slide view at index 0, which
     * getPreWebView returns for "slidePopWebView".
     */
    private static List<BridgeWebView> preList = new ArrayList<>();
    /**
     * Built once in init with its own WebViewClient and never passed through initWebView, so that
     * method's settings and handler registrations are not applied to it here.
     */
    private static BridgeWebView zfbWebview = null;

    /**
     * Zero-length array used only as a monitor guarding the pool lists and maxSize.
     */
    private static final byte[] lock = new byte[0];
    /**
     * Cap on idle views: init builds this many, and removeWebView destroys a returned view once
     * available already holds this many. Views in use are not counted against it.
     */
    private static int maxSize = 4;

    /**
     * One shared params object, set on every view initWebView configures, that fills the parent in
     * both directions.
     */
    private static LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * volatile so that a thread seeing a non-null instance in the unlocked check also sees a fully
     * constructed object.
     */
    private static volatile WebViewPool instance = null;

    /**
     * Views handed out minus views returned; only getWebView and the removeWebView overloads
     * change it.
     */
    private int currentSize = 0;
    private static BridgeWebViewSlide slidePopWebView;

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance exists, and
     * the inner check stops two threads that both saw null from each creating one.
     */
    public static WebViewPool getInstance() {
        if (instance == null) {

            synchronized (WebViewPool.class) {

                if (instance == null) {
                    instance = new WebViewPool();
                }
            }
        }
        return instance;
    }

    /**
     * 此方法需要在程序的application中的onCreate加载
     */
    public static void init(Context context) {
        // Warms the pool: with maxSize 4, four views are built with LOAD_DEFAULT, so the first
        // four getWebView calls need no construction.
        for (int i = 0; i < maxSize; i++) {
            BridgeWebView webView = new BridgeWebView(context);
            initWebView(webView, null, WebSettings.LOAD_DEFAULT);

            available.add(webView);
        }

        // The slide view uses LOAD_NO_CACHE and starts loading its page at once, so the page is
        // already loading by the time getPreWebView hands it out.
        slidePopWebView = new BridgeWebViewSlide(context);
        initWebView(slidePopWebView, null, WebSettings.LOAD_NO_CACHE);
        slidePopWebView.loadUrl("https://es.newlifegroup.com.cn/es-app/homePageSlidePop");
        preList.add(0, slidePopWebView);

        zfbWebview = new BridgeWebView(context);
        zfbWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("alipays://")) {
                        // 交给支付宝客户端处理
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        MyApplication.getIns().startActivity(intent);

                        return true;
                    }
                } catch (Exception e) {
                    // If parsing the URL or starting the activity throws, returning false lets the
                    // WebView handle the URL itself.
                    return false;
                }

                view.loadUrl(url);
                return true;
            }
        });
    }

    /**
     * Applies the shared layout, debug, storage, JavaScript and zoom settings to a view, along
     * with a bridge-aware client and the JS handlers. cacheInt is used only when the network is
     * connected; offline, the mode is LOAD_CACHE_ELSE_NETWORK whatever is passed. A null
     * webChromeClient leaves the view's chrome client unchanged.
     */
    public static void initWebView(BridgeWebView webView, WebChromeClient webChromeClient, int cacheInt) {
        WebSettings ws;

        webView.setLayoutParams(linearParams);
        webView.setWebContentsDebuggingEnabled((MyApplication.getIns().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0); //仅调试版可远程调试
        webView.setDefaultHandler(new DefaultHandler());
        webView.setDrawingCacheEnabled(true);
        // Cache and history are wiped each time this runs, so a freshly configured view starts
        // without earlier content.
        webView.clearCache(true);
        webView.clearHistory();
        ws = webView.getSettings();

        //打开页面时， 自适应屏幕
        ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW); //不允许混合内容
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);

        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }

        ws.setDatabaseEnabled(true);
        ws.setDomStorageEnabled(true);

        String appCacheDir = MyApplication.getIns().getCacheDir().getAbsolutePath();
        ws.setAppCacheEnabled(true);
        ws.setAppCacheMaxSize(1024 * 1024 * 8); // 设置缓冲大小, 8M
        ws.setAppCachePath(appCacheDir); // 设置缓存路径

        //设置可以访问文件
        ws.setAllowFileAccess(true);
        //设置支持javascript
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(true);
        //设置布局算法
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setUseWideViewPort(true);
        ws.setSupportMultipleWindows(true);
        //支持AppCache并且设置了缓存目录
        ws.setAppCacheEnabled(true);

        ws.setTextZoom(100);
        ws.setDomStorageEnabled(true);
        ws.setGeolocationEnabled(true);
        // Replaces the 8 MB cap set above, because the later call is the one that takes effect.
        ws.setAppCacheMaxSize(Long.MAX_VALUE);

        ws.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // Provisional value; both branches below always replace it, with cacheInt or with the
        // offline mode.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);

        ws.setDatabasePath(MyApplication.getIns().getCacheDir().getAbsolutePath() + "/dbCachePath");

        // The suffix is appended to whatever agent string the view already reports, so pages can
        // detect the app from the User-Agent header.
        ws.setUserAgentString(ws.getUserAgentString() + " esapp/1.1.2");

        if (NetStatusUtil.isConnected(MyApplication.getIns())) {
            ws.setCacheMode(cacheInt);
        } else {
            //只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据
            ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // Returning false consumes nothing, so touches still reach the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }

        });
        // onPageFinished calls super first so the bridge client's own work runs before network
        // images are unblocked.
        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //在这里执行,界面加载完成,所有图片显示
                ws.setBlockNetworkImage(false);
            }
        });
        initJsBridge(webView);
    }

    /**
     * Registers each native handler under the name that page JavaScript calls it by. The cache,
     * data-transfer and global-variable handlers are inner classes, so the handlers in each group
     * share one outer instance per view.
     */
    private static void initJsBridge(BridgeWebView webView) {
        ThirdLoginHandler thirdLoginHandler = new ThirdLoginHandler(webView);

        //注册三方登录handler
        webView.registerHandler("thirdLogin", thirdLoginHandler);

        TransDataHandler transDataHandler = new TransDataHandler();

        webView.registerHandler("transData", transDataHandler.new TransNormalDataHandler());
        webView.registerHandler("transSlideData", transDataHandler.new TransSlideDataHandler());

        //缓存操作
        CacheHandler cacheHandler = new CacheHandler();
        //存储本地数据
        webView.registerHandler("saveCache", cacheHandler.new SaveHandler());
        //获取本地数据
        webView.registerHandler("getCache", cacheHandler.new GetHandler());
        //删除本地数据
        webView.registerHandler("deleteCache", cacheHandler.new DeleteHandler());

        //返回新页面名称
        webView.registerHandler("getPageNames", new PageNamesHandler());

        webView.registerHandler("rmPageByName", new RmPageByNmHandler());

        webView.registerHandler("rmMiddlePages", new RmMiddlePagesHandler());

        CacheGlobalVariableHandler mGlobalHandler = new CacheGlobalVariableHandler();

        //设置全局变量
        webView.registerHandler("SaveGlobalVariable", mGlobalHandler.new SaveGlobalVariableHandler());
        webView.registerHandler("GetGlobalVariable", mGlobalHandler.new GetGlobalVariableHandler());
    }

    /**
     * Records the returned view in inUse. An idle view is taken from the head of available; when
     * none is idle, a new view is built while the lock is held, so other callers wait during
     * construction. In both cases initJsBridge runs on the view again before it is returned.
     */
    public BridgeWebView getWebView(Context ctx) {
        synchronized (lock) {
            BridgeWebView webView = null;
            if (available.size() > 0) {
                //有可用的
                webView = available.get(0);
                available.remove(0);
                currentSize += 1;
                inUse.add(webView);
            } else {
                //阻塞式创建
                webView = new BridgeWebView(ctx);
                initWebView(webView, null, WebSettings.LOAD_DEFAULT);
                inUse.add(webView);
                currentSize += 1;
            }
            initJsBridge(webView);
            return webView;
        }
    }

    /**
     * Only the name "slidePopWebView" is recognized; any other name, or an empty preList, yields
     * null, and pageName must not be null. The view stays in preList, so repeated calls return the
     * same instance.
     */
    public BridgeWebView getPreWebView(String pageName) {
        synchronized (lock) {
            if (pageName.equals("slidePopWebView") && preList.size() > 0 ) {
                return preList.get(0);
            } else {
                return null;
            }
        }
    }

    public BridgeWebView getZfbWebView() {
        synchronized (lock) {
            return zfbWebview;
        }
    }

    /**
     * Stops and blanks the view outside the lock, then drops it from inUse. With maxSize 4 and
     * four views already idle, the returned view is destroyed instead of kept. This overload
     * leaves any parent untouched.
     */
    public void removeWebView(BridgeWebView webView) {
        webView.stopLoading();
        webView.loadUrl("about:blank");
        synchronized (lock) {
            //设置超出缓存池的不缓存
            inUse.remove(webView);
            if (available.size() < maxSize) {
                available.add(webView);
            } else {
                webView.destroy();
            }
            currentSize -= 1;
        }
    }

    /**
     * Same return path as the one-argument overload, after first detaching the view from
     * mViewParent.
     */
    public void removeWebView(ViewGroup mViewParent, BridgeWebView webView) {
        mViewParent.removeView(webView);
        webView.stopLoading();
        webView.loadUrl("about:blank");
        synchronized (lock) {
            //设置超出缓存池的不缓存
            inUse.remove(webView);
            if (available.size() < maxSize) {
                available.add(webView);
            } else {
                webView.destroy();
            }
            currentSize -= 1;
        }
    }

    /**
     * Affects only later returns and any later init; views already idle beyond a lowered cap stay
     * in available until handed out.
     */
    public void setMaxPoolSize(int maxPoolSize) {
        synchronized (lock) {
            maxSize = maxPoolSize;
        }
    }

    /**
     * Clears cached content for every view in the three lists; zfbWebview is in none of them and
     * is left alone.
     */
    public void clearCache() {
        for (BridgeWebView webView : available) {
            webView.clearCache(true);
        }
        for (BridgeWebView webView : inUse) {
            webView.clearCache(true);
        }
        for (BridgeWebView webView : preList) {
            webView.clearCache(true);
        }
    }
}
