/*
 * Typed wrappers over SharedPreferences: each call opens the preferences file named fileName and
 * reads or writes one key, so callers that pass the same fileName share one store. Writes use
 * apply, which updates the in-memory values at once and saves to disk in the background. Getters
 * without a default return 0 or "", so a stored 0 or "" cannot be told apart from a missing key.
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences读写：每个 fileName 是一个偏好文件
 */
public class SharedPreferenceUtils {

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    private static SharedPreferences prefs(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        prefs(context, fileName).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        return prefs(context, fileName).getString(key, defValue);
    }

    /**
     * 没有保存时返回 ""
     */
    public static String getString(Context context, String fileName, String key) {
        return getString(context, fileName, key, "");
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        prefs(context, fileName).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return prefs(context, fileName).getInt(key, defValue);
    }

    /**
     * 没有保存时返回 0
     */
    public static int getInt(Context context, String fileName, String key) {
        return getInt(context, fileName, key, 0);
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        prefs(context, fileName).edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        return prefs(context, fileName).getBoolean(key, defValue);
    }

    public static void putSet(Context context, String fileName, String key, Set<String> value) {
        // 存入副本，之后调用方再改动集合不会影响已保存的值
        prefs(context, fileName).edit().putStringSet(key, new HashSet<>(value)).apply();
    }

    /**
     * 返回可修改的副本；没有保存时返回 null
     */
    public static Set<String> getSet(Context context, String fileName, String key) {
        Set<String> set = prefs(context, fileName).getStringSet(key, null);
        // The set handed out by SharedPreferences belongs to the store and must not be changed, so
        // callers get a copy.
        return set == null ? null : new HashSet<>(set);
    }
}
