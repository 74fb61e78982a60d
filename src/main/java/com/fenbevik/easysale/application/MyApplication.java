/*
 * Sets up the app process once at startup: it registers with WeChat, Bugly, the X5 web core, JPush
 * and JShare, stores the server address, configures the image loader and the web view pool, then
 * refreshes the saved login token in the background. The refresh runs on a worker thread and hands
 * its TokenResponse to a handler, which either saves the new token or deletes the old one in
 * preferences. Switches between foreground and background are posted on EventBus as Status 1 and
 * 0. Each created activity is kept in emactList until it is destroyed, and other code reaches this
 * instance through getIns().
 */
package com.fenbevik.easysale.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jpush.android.api.JPushInterface;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.dto.Status;
import com.fenbevik.easysale.http.api.DefaultHttpApiClient;
import com.fenbevik.easysale.http.request.CommonRequest;
import com.fenbevik.easysale.http.response.TokenResponse;
import com.fenbevik.easysale.utils.ACache;
import com.fenbevik.easysale.utils.AppFrontBackHelper;
import com.fenbevik.easysale.utils.LocalCacheUtil;
import com.fenbevik.easysale.utils.SPUtils;
import com.fenbevik.easysale.utils.SharedPreferencesUtil;
import com.fenbevik.easysale.utils.WebViewPool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MyApplication extends MultiDexApplication {

    /**
     * Default server address; initServer saves it under "server_url" unless a system property of
     * that name overrides it.
     */
    public String SERVER_URL = "https://app.example/es-mobile/"; //服务器地址
    /**
     * Set as the first step of onCreate, so getIns() returns null before then; refreshToken and
     * the token handler read preferences through it.
     */
    private static MyApplication ins;
    public static List<WebViewActivity> actList = new ArrayList<WebViewActivity>();
    /**
     * Activities alive now: the lifecycle callbacks registered in onCreate add each one when it is
     * created and remove it when it is destroyed.
     */
    public static List<Activity> emactList = new ArrayList<Activity>();

    private String GlobalVariable = ""; //全局变量
    /**
     * Set to an empty placeholder before the refresh thread starts, then replaced by the server's
     * reply that the handler reads.
     */
    private TokenResponse response; //刷新token返回的实体类
    private ACache aCache;

    /**
     * 全局变量的get方法
     */
    public String getGlobalVariable() {
        return GlobalVariable;
    }

    /**
     * 全局变量的set方法
     */
    public void setGlobalVariable(String globalVariable) {
        GlobalVariable = globalVariable;
    }


    //微信
    public IWXAPI msgApi;

    @Override
    public void onCreate() {
        super.onCreate();
        ins = this;
        aCache = ACache.get(this);

        msgApi = WXAPIFactory.createWXAPI(this, null);
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        /**
         * Bugly
         */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);

        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {

            }

            @Override
            public void onViewInitFinished(boolean isX5Core) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功，否则表示x5内核加载失败，会自动切换到系统内核。
                Log.e("", "x5内核使用：" + isX5Core);
            }

        };

        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);

        /**
         * Jiguang
         */
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        JShareInterface.setDebugMode(true);
        JShareInterface.init(this);

        initServer();
        initImageLoaderConfiguration();
        WebViewPool.init(this);

        // Runs after ins is set and after initServer has stored the server address; it returns at
        // once when no token is saved.
        refreshToken();

        //监听app前后台状态
        AppFrontBackHelper helper = new AppFrontBackHelper();

        helper.register(this, new AppFrontBackHelper.OnAppStatusListener() {

            @Override
            public void onFront() {
                // Status 1 marks the app coming to the foreground, and onBack posts Status 0 when
                // it goes to the background.
                EventBus.getDefault().post(new Status(1));
            }

            @Override
            public void onBack() {
                EventBus.getDefault().post(new Status(0));
            }
        });


        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                emactList.add(activity);
                Log.i("justh", "onActivityCreated");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.w("justh", "onActivityStarted");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.e("justh", "onActivityResumed");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.i("justh", "onActivityPaused");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.i("justh", "onActivityStopped");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.i("justh", "onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Removing here keeps the list from holding activities that are already destroyed.
                emactList.remove(activity);
            }
        });

    }



    /**
     * 初始化ImageLoader
     */
    private void initImageLoaderConfiguration() {
        //缓存文件的目录
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                // 线程池内加载的数量
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(10 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)

                .diskCacheFileCount(100) // 缓存的文件数量

                .diskCache(new UnlimitedDiscCache(StorageUtils.getOwnCacheDirectory(this, LocalCacheUtil.getCacheImgPath(this)), null, new Md5FileNameGenerator()))// 自定义缓存路径

                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs() // Remove for release app
                .build();//开始构建
        //Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    //初始化服务器地址
    private void initServer() {
        //Server URL
        SharedPreferencesUtil.saveObject("server_url", System.getProperty("server_url", SERVER_URL));
        // Stores the literal text "app_id" as the value.
        SharedPreferencesUtil.saveObject("app_id", "app_id");
    }

    public static MyApplication getIns() {
        return ins;
    }


    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults, such as a font scale of 1, so the user's
        // font-size setting does not resize text; any failure is swallowed and the resources are
        // returned unchanged.
        Resources res = super.getResources();
        try {
            Configuration newconf = new Configuration();
            newconf.setToDefaults();
            res.updateConfiguration(newconf, res.getDisplayMetrics());
        } catch (Exception e) {
        }
        return res;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Loads classes from the secondary dex files before onCreate runs, as multidex builds
        // need.
        MultiDex.install(this);
    }

    //创建handler，接收获得新的token
    private Handler myhandler = new Handler() {
        // Built while the application object is constructed, so it runs on the thread that created
        // it; the refresh thread sends message 0 here once response holds the server reply.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (response != null) {
                        // Any code other than 531 needs data with a non-empty newToken; otherwise
                        // the reply is ignored and the stored token stays.
                        if (!"531".equals(response.getCode()) && response.getData() == null) {
                            return;
                        }
                        if (!"531".equals(response.getCode()) && (null == response.getData().get("newToken") || response.getData().get("newToken").equals(""))) {
                            return;
                        }
                        // Example: success true, code "200" and newToken "abc" store "abc" as
                        // __ES_APP_TOKEN__; success false with code "531" deletes the stored
                        // token; any other combination changes nothing.
                        if (response.getSuccess() && response.getCode().equals("200")) {
                            SPUtils.put(getIns(), "__ES_APP_TOKEN__", response.getData().get("newToken"));
                        } else if (!response.getSuccess() && response.getCode().equals("531")) {
                            SPUtils.remove(getIns(), "__ES_APP_TOKEN__");
                        }
                    }

                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    //该方法用于判断应用是否正在运行
    public static boolean isAppRunning(final Context context, final String packageName) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at up to 100 running tasks and returns true when any task's base activity belongs
        // to packageName; an empty list gives false.
        final List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
        if (tasks.size() <= 0)
            return false;
        for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
            if (taskInfo.baseActivity.getPackageName().equals(packageName))
                return true;
        }
        return false;
    }

    /**
     * 刷新token
     */
    private void refreshToken() {
        // A missing or empty token means there is nothing to refresh, so no thread or request is
        // started.
        final String token = (String) SPUtils.get(getIns(), "__ES_APP_TOKEN__", "");
        if (token != null && !token.equals("")) {
            // Gives response a non-null object before the thread locks on it.
            response = new TokenResponse();
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    synchronized (response) {
                        Map<String, String> params = new HashMap<>();
                        params.put("token", token);

                        CommonRequest request = new CommonRequest("user/auth/refreshToken", params, TokenResponse.class);
                        try {
                            // The reply replaces the placeholder; a failed request is only printed
                            // and no message is sent, so the stored token is left as it was.
                            response = (TokenResponse) DefaultHttpApiClient.getDefaulRestApiClient().execute(request);
                            myhandler.sendEmptyMessage(0);
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

}
