// Stand-in for AdvancedLuban (me.shaohui.advancedluban): compresses image files into JPEGs in the
// cache dir, fitting them inside the set width / height and under the set size, and emits the new
// files through RxJava 2 on the main thread.
package me.shaohui.advancedluban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class Luban {
    /** The gear that compresses to the limits set with setMaxSize / setMaxWidth / setMaxHeight. */
    public static final int CUSTOM_GEAR = 4;
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private final File mCacheDir;
    private final List<File> mFiles;
    private int mGear = CUSTOM_GEAR;
    private int mMaxSize;
    private int mMaxWidth;
    private int mMaxHeight;

    private Luban(Context context, List<File> files) {
        mCacheDir = new File(context.getCacheDir(), "luban");
        mFiles = files;
    }

    public static Luban compress(Context context, File file) {
        return new Luban(context, Collections.singletonList(file));
    }

    public static Luban compress(Context context, List<File> files) {
        return new Luban(context, new ArrayList<>(files));
    }

    /**
     * Only CUSTOM_GEAR has an effect in this stub: with any other gear the picture is just
     * re-encoded as JPEG at quality 90, with no resizing and no size limit, unlike AdvancedLuban,
     * whose other gears apply their own compression rules.
     */
    public Luban putGear(int gear) {
        mGear = gear;
        return this;
    }

    /** Largest output size in KB. */
    public Luban setMaxSize(int maxSize) {
        mMaxSize = maxSize;
        return this;
    }

    public Luban setMaxWidth(int maxWidth) {
        mMaxWidth = maxWidth;
        return this;
    }

    public Luban setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
        return this;
    }

    /** The first file, compressed. */
    public Observable<File> asObservable() {
        return Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compressOne(mFiles.get(0));
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /** All files, compressed, in the given order. */
    public Observable<List<File>> asListObservable() {
        return Observable.fromCallable(new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                List<File> result = new ArrayList<>();
                for (File file : mFiles) {
                    result.add(compressOne(file));
                }
                return result;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private File compressOne(File source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int width = options.outWidth;
        int height = options.outHeight;
        if (width <= 0 || height <= 0) {
            throw new IOException("not an image: " + source);
        }
        int degree = readDegree(source);
        boolean turned = degree == 90 || degree == 270;
        int shownWidth = turned ? height : width;
        int shownHeight = turned ? width : height;

        // scale so that the picture as shown fits the limits (custom gear only)
        float scale = 1f;
        if (mGear == CUSTOM_GEAR) {
            if (mMaxWidth > 0) {
                scale = Math.min(scale, mMaxWidth / (float) shownWidth);
            }
            if (mMaxHeight > 0) {
                scale = Math.min(scale, mMaxHeight / (float) shownHeight);
            }
        }
        int sampleSize = 1;
        while (width / (sampleSize * 2) >= width * scale && height / (sampleSize * 2) >= height * scale) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + source);
        }
        int targetWidth = Math.max(1, Math.round(width * scale));
        int targetHeight = Math.max(1, Math.round(height * scale));
        Matrix matrix = new Matrix();
        matrix.postScale(targetWidth / (float) bitmap.getWidth(), targetHeight / (float) bitmap.getHeight());
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (mGear == CUSTOM_GEAR && mMaxSize > 0 && out.size() > mMaxSize * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        bitmap.recycle();

        if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
            throw new IOException("cannot create " + mCacheDir);
        }
        File target = new File(mCacheDir, System.currentTimeMillis() + "_" + SEQUENCE.incrementAndGet() + ".jpg");
        FileOutputStream fos = new FileOutputStream(target);
        try {
            out.writeTo(fos);
        } finally {
            fos.close();
        }
        return target;
    }

    private static int readDegree(File file) {
        try {
            int orientation = new ExifInterface(file.getAbsolutePath())
                    .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
