/*
 * Downloads the URL given in the url extra in the background and posts DownloadToast states 1, 2
 * or 0 on EventBus. A downloaded file whose name ends in .apk is then opened with the package
 * installer through a FileProvider URI. IntentService handles each start in turn on one worker
 * thread.
 */
package com.fenbevik.easysale.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;

import com.fenbevik.easysale.dto.DownloadToast;
import com.fenbevik.easysale.utils.FileUtils;
import com.fenbevik.easysale.utils.LogUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * 后台下载文件（新版本APK、皮肤测试仪），下载完成后打开APK安装
 */
public class DownloadIntentService extends IntentService {

    public DownloadIntentService() {
        super("DownloadIntentService");
    }

    /**
     * Every extra in the bundle is copied to the service intent, but only url is read.
     */
    public static void startUpdateService(Context context, Bundle bundle) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        EventBus.getDefault().post(new DownloadToast(1)); //下载中
        File file;
        try {
            file = FileUtils.download(url);
        } catch (Exception e) {
            LogUtils.getInstance().e("下载失败：" + url + " " + e);
            EventBus.getDefault().post(new DownloadToast(0)); //可重新下载
            return;
        }
        EventBus.getDefault().post(new DownloadToast(2)); //下载完成
        if (file.getName().endsWith(".apk")) {
            //打开安装
            Intent install = new Intent(Intent.ACTION_VIEW);
            // The authority is the package name plus ".fileprovider", and it has to match the
            // FileProvider declared for the app.
            install.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file),
                    "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a service context; the grant lets the
            // installer read the content URI.
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
        }
    }
}
