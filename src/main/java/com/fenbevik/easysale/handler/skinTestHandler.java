/*
 * Handles a bridge call that opens a separate skin tester app, installing or updating it when
 * needed. Each call fetches the latest tester version from a server and compares it with the
 * installed version of the tester package. Depending on the result, it starts an APK download
 * through DownloadIntentService, asks the user whether to update, or fetches a tester token and
 * launches the tester's activity with it. Download progress arrives as DownloadToast events on the
 * EventBus. These set status, which decides whether a new download may start or a toast reports
 * that a download is running or finished. isone picks the toast wording for a first install versus
 * an update.
 */
package com.fenbevik.easysale.handler;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.application.MyApplication;
import com.fenbevik.easysale.dto.DownloadToast;
import com.fenbevik.easysale.dto.PcVersion;
import com.fenbevik.easysale.dto.TesterToken;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.service.DownloadIntentService;
import com.fenbevik.easysale.utils.ACache;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.SPUtils;
import com.fenbevik.easysale.utils.ToastUtils;
import com.squareup.okhttp.Request;
import com.tencent.mm.opensdk.utils.Log;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

public class skinTestHandler implements BridgeHandler {
    private WebViewActivity activity;
    private BridgeWebView webView;
    /**
     * Latest server version response. It is overwritten on each successful version fetch and read
     * inside the same callback.
     */
    private PcVersion pcVersion;
    /**
     * Starts at 0, meaning no download has been reported. It is changed only by getToast from
     * DownloadToast events: 1 is treated as downloading, and any other non-zero value as
     * downloaded.
     */
    private int status = 0;
    private final ACache aCache;
    /**
     * True when the current download is a first install and false when it is an update. It only
     * selects toast text.
     */
    boolean isone = true;

    public skinTestHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
        aCache = ACache.get(activity);
        // Registration lets getToast receive DownloadToast events posted on the default bus for as
        // long as this object is registered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        // The request data is not read. Every bridge call repeats the full server version check.
        getVersion();
    }

    private void getVersion() {
        OkHttpUtils
                .get()
                .url("http://wx.skinapp.example/ioswm_test/index.php?s=/addon/UserCenter/Users/versionInfo&device_type=android")
                .build()
                .execute(new StringCallback() {

                    @Override
                    public void onError(Request request, Exception e) {
                        ToastUtils.showShortToast(activity, "获取版本号异常");
                    }

                    @Override
                    public void onResponse(String response) {
                        Log.e("获取肤测试仪版本号：", response);
                        pcVersion = new Gson().fromJson(response, PcVersion.class);
                        // Any result other than 1 ends the flow with no feedback to the user.
                        if (pcVersion.getResult() == 1) {
                            // No download has been reported yet, so the installed version decides
                            // the next step.
                            if (status == 0) {
                                String versionName = "";
                                // Scans every installed package for the tester. versionName stays
                                // "" when the tester is absent.
                                List<PackageInfo> packages = activity.getPackageManager()
                                        .getInstalledPackages(0);
                                for (PackageInfo packageInfo : packages) {
                                    if (packageInfo.packageName.equals("com.elimei")) {
                                        Log.e("获取肤测试仪版本号：", packageInfo.versionName + "");
                                        versionName = packageInfo.versionName + "";
                                    }
                                }
                                // Tester not installed: the server version is saved under
                                // "PCversion" and a first-install download starts.
                                if (versionName == null || "".equals(versionName)) {
                                    SPUtils.put(activity, "PCversion", pcVersion.getData().getVersion());
                                    ToastUtils.showShortToast(activity,
                                            "您还未下载皮肤测试功能，\n正在进行下载");
                                    download();
                                    isone = true;
                                } else {
                                    // Plain string comparison, so any difference counts. For
                                    // example, installed "1.2" against server "1.3", or even "1.4"
                                    // against "1.3", offers the update; only an exact match goes
                                    // on to launch.
                                    if (!versionName.equals(pcVersion.getData().getVersion())) {
                                        new AlertDialog.Builder(activity).setMessage(
                                                "检测到新版皮肤测试仪，是否下载安装")
                                                .setPositiveButton("确定", new DialogInterface
                                                        .OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int
                                                            which) {
                                                        ToastUtils.showShortToast(activity,
                                                                "正在下载皮肤测试仪最新版本，\n下载安装后可进行使用");
                                                        download();
                                                    }
                                                }).setNegativeButton("取消", new DialogInterface
                                                .OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        }).create().show();
                                        // Set as soon as the dialog is shown, whatever the user
                                        // picks. Later in-progress toasts then describe an update.
                                        isone = false;
                                    } else {
                                        update();
                                    }
                                }
                            } else if (status == 1) {
                                // A download is already running, so no new request is made; the
                                // user only gets a toast matching the kind of download.
                                if (isone) {
                                    ToastUtils.showShortToast(activity,
                                            "正在下载皮肤测试仪功能，\n下载安装后可进行使用");
                                } else {
                                    ToastUtils.showShortToast(activity,
                                            "正在下载皮肤测试仪最新版本，\n下载安装后可进行使用");
                                }
                            } else {
                                // Reached for a status other than 0 or 1, which this class treats
                                // as a finished download. The installed version is read again to
                                // see whether the new APK has been installed yet.
                                String versionName = "";
                                List<PackageInfo> packages = activity.getPackageManager()
                                        .getInstalledPackages(0);
                                for (PackageInfo packageInfo : packages) {
                                    if (packageInfo.packageName.equals("com.elimei")) {
                                        Log.e("获取肤测试仪版本号：", packageInfo.versionName + "");
                                        versionName = packageInfo.versionName + "";
                                    }
                                }

                                // Still different, or still "" because nothing is installed: the
                                // user is told to finish installing. A match means the update is
                                // in place, so the tester is launched.
                                if (!versionName.equals(pcVersion.getData().getVersion())) {
                                    ToastUtils.showShortToast(activity, "已下载完成,安装成功后可进行使用");
                                } else {
                                    update();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Called both from the version check and as a fallback when launching the tester fails. Only
     * status 0 starts a download; other states just report progress.
     */
    private void download() {
        if (status == 0) {
            // The download service is started only when this app may post notifications. Otherwise
            // the user is offered a shortcut to the notification settings.
            boolean enabled = NotificationManagerCompat.from(activity)
                    .areNotificationsEnabled();
            if (enabled) {
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://download.example:48086/apk/com.elimei"
                        + ".apk");
                // Runs through the application context, so the download is not tied to this
                // activity's lifetime.
                DownloadIntentService.startUpdateService(MyApplication.getIns(), bundle);
            } else {
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("请在“通知”中打开通知权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The settings screen depends on the SDK level. API 26 and above
                                // use EXTRA_APP_PACKAGE. API 21 to 25 use the "app_package" and
                                // "app_uid" extras. API 19 opens the app-details page. The last
                                // branch opens app details in a new task.
                                Intent i = new Intent();
                                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    i.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
                                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES
                                        .LOLLIPOP) {
                                    i.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                                    i.putExtra("app_package", activity.getPackageName());
                                    i.putExtra("app_uid", activity.getApplicationInfo().uid);
                                }else if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.addCategory(Intent.CATEGORY_DEFAULT);
                                    i.setData(Uri.parse("package:" + activity.getPackageName()));
                                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package",
                                            activity.getPackageName(), null));
                                }
                                activity.startActivity(i);
                            }
                        })
                        .create();
                alertDialog.show();
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK);
            }
        } else if (status == 1) {
            if (isone) {
                ToastUtils.showShortToast(activity, "正在下载皮肤测试仪功能，\n下载安装后可进行使用");
            } else {
                ToastUtils.showShortToast(activity, "正在下载皮肤测试仪最新版本，\n下载安装后可进行使用");
            }
        } else {
            ToastUtils.showShortToast(activity, "已下载完成,安装成功后可进行使用");
        }
    }

    private void update() {
        // The app's login token from SharedPreferences, or "" if none is stored. The server
        // exchanges it for a tester token.
        String token = (String) SPUtils.get(activity, "__ES_APP_TOKEN__", "");
        OkHttpUtils.post()
                .addParams("token", token)
                .url("https://api.example/es-mobile/skinTester/getTesterToken")
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Request request, Exception e) {
                        Toast.makeText(activity, "服务器异常", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LogUtils.getInstance().e("TESTER_TOKEN:" + response);
                        TesterToken testerToken = new Gson().fromJson(response, TesterToken.class);
                        // Only code 200 launches the tester. Any other code shows the server's
                        // message for a long toast.
                        if (testerToken.getCode() == 200) {
                            try {
                                // launch the skin tester app; fall back to downloading it if that fails
                                Intent intent = new Intent();
                                // Explicit component in the tester package. If the app is missing
                                // or the activity cannot start, startActivity throws, and the
                                // catch falls back to download, which only starts a download when
                                // status is 0.
                                ComponentName comp = new ComponentName("com.elimei", "com.elimei" +
                                        ".elimei.ELiMeiActivity");
                                intent.setComponent(comp);
                                // The "" prefix turns a null skin token into the text "null"
                                // rather than leaving the extra null.
                                intent.putExtra("token", "" + testerToken.getData().getSkinToken
                                        ());
                                intent.putExtra("url", "https://api.example/es-mobile/skinTester");
                                // The tester opens in a fresh task, and any existing task of that
                                // app is cleared first.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent
                                        .FLAG_ACTIVITY_CLEAR_TASK);
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                download();
                            }
                        } else {
                            Toast.makeText(activity, testerToken.getMessage(), Toast
                                    .LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Delivered on the main thread, so status changes happen on the UI thread where the dialog and
     * toast code run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getToast(DownloadToast toast) {
        // Copies the download state from the event. Values follow the status field's meaning: 1
        // means downloading, and other non-zero values mean finished.
        status = toast.getToast();
    }
}
