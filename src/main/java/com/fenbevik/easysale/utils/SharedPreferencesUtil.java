/*
 * Keeps settings in one private preferences file, saving every value as its string form, so reads
 * give back a String or null whatever type was saved. The overloads without a Context use the
 * application instance from MyApplication.getIns().
 */
package com.fenbevik.easysale.utils;

import android.content.Context;

import com.fenbevik.easysale.application.MyApplication;

/**
 * 保存设置项（服务器地址、扫码类型、忽略的版本等），值按字符串存取
 */
public class SharedPreferencesUtil {
    private static final String NAME = "easysale_config";

    public static void saveObject(String key, Object value) {
        saveObject(MyApplication.getIns(), key, value);
    }

    public static void saveObject(Context context, String key, Object value) {
        // apply writes to disk asynchronously; a null value is saved as the text "null", which
        // reads back as that string rather than null.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, String.valueOf(value)).apply();
    }

    public static Object getObject(String key) {
        return getObject(MyApplication.getIns(), key);
    }

    //没有保存时返回null
    public static Object getObject(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
    }
}
