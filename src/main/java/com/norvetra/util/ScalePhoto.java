/*
 * Decodes an image file at reduced resolution, sizing the decode so the short edge lands near a
 * target length, and can write the result back out as JPEG. Both decode paths read the bounds
 * first, then derive a sample size in getSampleSize and decode again. scalePhoto chains this with
 * saveBitmap and frees the bitmap afterwards.
 */
package com.norvetra.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScalePhoto {

    /**
     * Target short-edge length in pixels used by scalePhoto and the one-argument scaleBitmap.
     */
    public static final int MIN = 640;

    public static void scalePhoto(String img_path, String new_path) {

        BitmapFactory.Options op = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels, which
        // getSampleSize needs.
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img_path, op);

        // Must be cleared, or the second decode would again return no bitmap.
        op.inJustDecodeBounds = false;
        op.inSampleSize = getSampleSize(op, MIN);

        Bitmap bitmap = BitmapFactory.decodeFile(img_path, op);
        // Decoding yields null for an unreadable file, and then nothing is written.
        if (bitmap != null) {
            saveBitmap(bitmap, new_path);
            // The bitmap is not handed back, so its pixel memory is freed right after saving.
            bitmap.recycle();
        }
    }


    /**
     * 对图片进行适当的缩放。
     */
    public static Bitmap scaleBitmap(String img_path) {
        return scaleBitmap(img_path, MIN);
    }

    /**
     * 对图片进行适当的缩放。
     */
    public static Bitmap scaleBitmap(String img_path, int minSize) {

        // Same two-pass decode as scalePhoto; the caller owns the returned bitmap, which may be
        // null.
        BitmapFactory.Options op = new BitmapFactory.Options();
        op.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(img_path, op);

        op.inJustDecodeBounds = false;
        op.inSampleSize = getSampleSize(op, minSize);

        Bitmap bitmap = BitmapFactory.decodeFile(img_path, op);
        return bitmap;
    }

    /**
     * Divides the short edge by minSize and rounds, e.g. 3000x2000 gives round(2000/640.0) = 3; a
     * short edge under 320 gives 0, which BitmapFactory treats like 1.
     */
    private static int getSampleSize(BitmapFactory.Options op, int minSize) {
        int s = 1; // 实际缩放比例
        int w = op.outWidth; // 原图宽高
        int h = op.outHeight;
        if (w >= h) {
            s = Math.round(h / (float) minSize); // 根据短边计算缩放比例 四舍五入取整
        } else {
            s = Math.round(w / (float) minSize);
        }
        return s;
    }

    /**
     * 以JPEG格式保存图片到指定路径
     *
     * @param bitmap   要保存的图片
     * @param filePath 路径地址
     */
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        FileOutputStream out = null;
        try {
            File file = new File(filePath);
            file.createNewFile(); // 如果已经存在同名文件，将被覆盖
            out = new FileOutputStream(file);
            // JPEG at quality 90; I/O failures are printed, and the method returns normally either
            // way.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Flush and close run in finally so the stream is closed even when compress or file
            // creation failed.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
