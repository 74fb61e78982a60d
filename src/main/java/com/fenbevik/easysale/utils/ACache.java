/*
 * Stores strings as UTF-8 files named after the key's hashCode, inside an ACache folder in the app
 * cache directory; get creates a new instance on every call. Failed writes are only logged, and
 * failed reads return null.
 */
package com.fenbevik.easysale.utils;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件缓存：每个key一个文件，放在应用的缓存目录下
 */
public class ACache {
    private File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    public void put(String key, String value) {
        // The file name is String.valueOf(key.hashCode()), for example "-42" for a negative hash;
        // a put replaces any earlier file with that name.
        try (FileOutputStream out = new FileOutputStream(new File(cacheDir, String.valueOf(key.hashCode())))) {
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.getInstance().e("ACache put:" + e);
        }
    }

    //没有缓存时返回null
    public String getAsString(String key) {
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // Reads the whole file into one buffer sized from its length; if the file shrinks in
            // the meantime, readFully throws EOFException, which the catch turns into null.
            byte[] bytes = new byte[(int) file.length()];
            in.readFully(bytes);
            return new String(bytes, "UTF-8");
        } catch (IOException e) {
            return null;
        }
    }
}
