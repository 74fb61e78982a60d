/*
 * Downloads the file at the page's url on a background thread through FileUtils.download and
 * reports the result to the page through fileDownLoadRes. Storage permission is checked first; if
 * it is missing, it is requested with code 3 and the download waits for a later exeDownload call.
 * The url is kept in a field between those two steps. The page gets "1" at once, before any
 * download result exists.
 */
package com.fenbevik.easysale.handler;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;

import com.fenbevik.easysale.activity.WebViewActivity;
import com.fenbevik.easysale.jsbridge.BridgeHandler;
import com.fenbevik.easysale.jsbridge.BridgeWebView;
import com.fenbevik.easysale.jsbridge.CallBackFunction;
import com.fenbevik.easysale.utils.FileUtils;
import com.fenbevik.easysale.utils.LogUtils;
import com.fenbevik.easysale.utils.MapUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 文件下载：下载页面给的 url 到应用目录，结果通过 fileDownLoadRes 告诉页面
 */
public class DownLoadHandler implements BridgeHandler {
    private WebViewActivity activity;
    private BridgeWebView webView;
    private String url;
    /**
     * Bound to the main looper, so the result reaches the web view on the UI thread whatever
     * thread the download ran on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public DownLoadHandler(WebViewActivity activity, BridgeWebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Map map = null;
        try {
            map = new Gson().fromJson(data, Map.class);
        } catch (JsonSyntaxException e) {
        }
        // Malformed JSON and an empty payload both leave map null, and url then becomes null.
        url = map == null ? null : MapUtil.getStringMapValue(map, "url");
        if (EasyPermissions.hasPermissions(activity, perms)) {
            exeDownload();
        } else {
            //授权后 WebViewActivity.onPermissionsGranted 调用 exeDownload()
            EasyPermissions.requestPermissions(activity, "需要获取您的存储权限以下载文件", 3, perms);
        }
        function.onCallBack("1");
    }

    public void exeDownload() {
        // Takes a copy of the current url, so a later handler call that overwrites the field
        // cannot change the target of this download.
        final String downUrl = url;
        new Thread() {
            @Override
            public void run() {
                final Map<String, Object> res = new HashMap<>();
                try {
                    res.put("path", FileUtils.download(downUrl).getAbsolutePath());
                    res.put("success", true);
                } catch (Exception e) {
                    LogUtils.getInstance().e("文件下载失败：" + downUrl + " " + e);
                    res.put("success", false);
                }
                // On success res serializes to path plus success true; on failure only success
                // false is sent.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.callHandler("fileDownLoadRes", new Gson().toJson(res), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                            }
                        });
                    }
                });
            }
        }.start();
    }
}
