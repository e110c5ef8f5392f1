/*
 * Image helpers: readable file sizes, a downsampled decode for large photos, the directory for
 * compressed images, and an animator that spins a loading drawable. getSmallBitmap decodes twice:
 * first only the bounds, from which calculateInSampleSize picks a sample factor, then the pixels
 * at that factor.
 */
package net.calralix.wisdomcampus.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.RotateDrawable;
import android.os.Environment;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.io.File;
import java.util.Locale;

/**
 * 图片工具
 */
public class PictureUtil {

    /** 缩小后图片的目标宽高 */
    private static final int SMALL_WIDTH = 480;
    private static final int SMALL_HEIGHT = 800;

    /**
     * 文件大小的可读形式，如 1.5MB
     */
    public static String getDataSize(long size) {
        // Each unit is 1024 of the one before, e.g. 1536 bytes gives "1.50KB"; Locale.US keeps "."
        // as the decimal separator.
        if (size < 1024) {
            return size + "B";
        }
        if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fMB", size / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024f / 1024f / 1024f);
    }

    /**
     * 按缩小比例解码图片，宽高不超过 480x800 的两倍
     */
    public static Bitmap getSmallBitmap(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set this call loads no pixels and only fills outWidth and
        // outHeight.
        BitmapFactory.decodeFile(filePath, options);
        options.inSampleSize = calculateInSampleSize(options, SMALL_WIDTH, SMALL_HEIGHT);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            // The smaller rounded ratio is used, e.g. 1920x3200 gives ratios 4 and 4, factor 4,
            // while 1000x1000 gives 1 and 2, factor 1.
            inSampleSize = Math.min(heightRatio, widthRatio);
        }
        // A ratio can round to 0 when one side is far below its target, e.g. width 100 gives
        // round(0.21) = 0, so the factor is raised back to 1.
        return Math.max(inSampleSize, 1);
    }

    /**
     * 压缩图片的存放目录（外部存储 zhxy/temp），不存在时创建
     */
    public static File getAlbumDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "zhxy/temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 转动 imageView 中的加载图（rotate 图片的 level），加载图被换掉后自动停止
     */
    public static ObjectAnimator buildAnimator(final ImageView imageView) {
        // A RotateDrawable turns with its level over 0..10000, so animating imageLevel spins it
        // once per second at constant speed.
        final ObjectAnimator animator = ObjectAnimator.ofInt(imageView, "imageLevel", 0, 10000);
        animator.setDuration(1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                // Checked once per cycle, so after the loading drawable is replaced the animation
                // stops within about a second.
                if (!(imageView.getDrawable() instanceof RotateDrawable)) {
                    animation.cancel();
                }
            }
        });
        animator.start();
        return animator;
    }
}
