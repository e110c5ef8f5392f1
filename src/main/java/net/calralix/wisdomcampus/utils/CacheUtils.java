/*
 * Measures and empties the app's internal and external cache directories by walking them
 * recursively, and separately drops Glide's in-memory image cache. Every entry point gets its
 * context from App.getContext().
 */
package net.calralix.wisdomcampus.utils;

import android.content.Context;

import com.bumptech.glide.Glide;

import java.io.File;

import net.calralix.wisdomcampus.application.App;

/**
 * 缓存：应用的缓存目录（含图片的磁盘缓存）及图片的内存缓存
 */
public class CacheUtils {

    /**
     * 缓存目录的总大小，如 1.50MB
     */
    public static String getCacheSize() {
        Context context = App.getContext();
        // A missing external cache directory (null) counts as zero bytes.
        long size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        return PictureUtil.getDataSize(size);
    }

    /**
     * 删除缓存目录中的所有文件
     */
    public static void cleanCacheDisk() {
        Context context = App.getContext();
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /**
     * 清除图片内存缓存（须在主线程调用）
     */
    public static void clearCacheMemory() {
        Glide.get(App.getContext()).clearMemory();
    }

    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory can't be read, which adds nothing to the
        // total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        if (dir == null) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        // Children are emptied before being deleted, since File.delete fails on a non-empty
        // directory. The cache directories themselves are kept.
        for (File child : children) {
            if (child.isDirectory()) {
                deleteContents(child);
            }
            child.delete();
        }
    }
}
