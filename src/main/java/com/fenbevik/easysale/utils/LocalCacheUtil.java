/*
 * Builds the image cache folder path from the package name: package a.b gives a.b/imageCache.
 */
package com.fenbevik.easysale.utils;

import android.content.Context;

public class LocalCacheUtil {

    //图片缓存目录（相对外部存储，StorageUtils.getOwnCacheDirectory使用）
    public static String getCacheImgPath(Context context) {
        return context.getPackageName() + "/imageCache";
    }
}
