/*
 * Provides static getter and setter pairs for strings, ints and booleans over one private
 * SharedPreferences file. Each setter writes with commit, so the value is stored when the call
 * returns and the calling thread waits for the write.
 */
package com.android.yawei.jhoa.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写工具：全部设置存于同一个文件
 */
public final class SpUtils {

    private static final String FILE_NAME = "jhoa_config";

    private SpUtils() {
    }

    private static SharedPreferences sp(Context context) {
        // MODE_PRIVATE limits the file to this app; Android caches the SharedPreferences object
        // per name, so calling this on every access does not reread the file.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit's success flag is not checked; the same holds for the other two setters.
        sp(context).edit().putString(key, value).commit();
    }

    public static int getInteger(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setInteger(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).commit();
    }
}
