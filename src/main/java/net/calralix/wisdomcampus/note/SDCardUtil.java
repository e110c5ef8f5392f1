/*
 * Keeps note images in a fixed folder under external storage and writes bitmaps there as JPEG
 * files, returning absolute paths.
 */
package net.calralix.wisdomcampus.note;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 笔记图片在外部存储中的保存目录和保存
 */
public class SDCardUtil {

    /**
     * 笔记图片目录（以 / 结尾），不存在时创建
     */
    public static String getPictureDir() {
        File dir = new File(Environment.getExternalStorageDirectory(), "WisdomCampus/NoteImage");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    /**
     * 把图片以 JPEG 存到笔记图片目录，返回文件路径
     */
    public static String saveToSdCard(Bitmap bitmap) throws IOException {
        // createTempFile picks a fresh name starting with note and ending in .jpg, so saves never
        // overwrite each other; the file is not removed automatically.
        File file = File.createTempFile("note", ".jpg", new File(getPictureDir()));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } finally {
            // Closing in finally releases the stream even when compression throws.
            out.close();
        }
        return file.getAbsolutePath();
    }
}
