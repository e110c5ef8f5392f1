/*
 * Decodes an image file at a power-of-two sample size chosen so the result stays at least as large
 * as the requested size.
 */
package net.calralix.wisdomcampus.note;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片压缩
 */
public class ImageUtils {

    /**
     * 按比例缩小解码图片，宽高不小于 reqWidth x reqHeight 的最大缩小倍数
     */
    public static Bitmap getSmallBitmap(String filePath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        int inSampleSize = 1;
        // Doubling stops when another halving would drop below either bound. For example,
        // 4000x3000 with a 1000x750 target goes 1, 2, 4 and stops there, because 4000/8 = 500 <
        // 1000. A zero or negative bound keeps the full size.
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }
}
