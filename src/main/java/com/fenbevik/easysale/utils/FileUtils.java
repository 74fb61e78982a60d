/*
 * Provides the app's folder on external storage, and a blocking download into that folder through
 * one shared OkHttp client. A download is named after the last URL path segment and overwrites any
 * file of that name.
 */
package com.fenbevik.easysale.utils;

import android.os.Environment;

import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okio.BufferedSink;
import okio.Okio;

public class FileUtils {
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * 应用在外部存储上的目录，不存在时创建
     */
    public static String getStorageDirectory() {
        File dir = new File(Environment.getExternalStorageDirectory(), "easysale");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * 下载文件到应用目录，文件名取URL的最后一段（在子线程调用）
     */
    public static File download(String url) throws IOException {
        // Example: a URL ending in /apk/easysale.apk is saved as easysale.apk in the storage
        // directory.
        List<String> segments = HttpUrl.parse(url).pathSegments();
        File file = new File(getStorageDirectory(), segments.get(segments.size() - 1));
        // execute blocks the calling thread. Network failures reach the caller as IOException, and
        // no file is created before a successful response.
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new IOException("下载失败 " + response.code() + "：" + url);
        }
        BufferedSink sink = Okio.buffer(Okio.sink(file));
        try {
            sink.writeAll(response.body().source());
        } catch (IOException e) {
            file.delete(); // 不留下半截的文件
            throw e;
        } finally {
            // The sink and the body are closed on both success and failure.
            sink.close();
            response.body().close();
        }
        return file;
    }
}
