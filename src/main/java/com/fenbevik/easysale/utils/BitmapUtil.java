/*
 * Downloads an image by URL for callers on a worker thread, either decoding it into a Bitmap or
 * saving it through FileUtils.download and returning the file's absolute path; both log any
 * exception through LogUtils and return null.
 */
package com.fenbevik.easysale.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 网络图片下载：解码为 Bitmap，或存成文件（在子线程调用）。失败时答 null。
 */
public class BitmapUtil {

    public static Bitmap returnBitmap(String url) {
        try {
            URLConnection conn = new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try (InputStream in = conn.getInputStream()) {
                // decodeStream also returns null when the bytes are not a decodable image.
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            LogUtils.getInstance().e("图片下载失败：" + url + " " + e);
            return null;
        }
    }

    public static String returnFilePath(String url) {
        try {
            return FileUtils.download(url).getAbsolutePath();
        } catch (Exception e) {
            LogUtils.getInstance().e("图片下载失败：" + url + " " + e);
            return null;
        }
    }
}
