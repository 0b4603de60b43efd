/*
 * Rewrites image files in place. Mirroring and rotation each build a Matrix and hand it to
 * transform, which decodes the file, applies the matrix and overwrites the file as JPEG at quality
 * 100. The class also encodes files or byte arrays to single-line Base64 and bitmaps to JPEG
 * bytes.
 */
package com.fenmevo.wisdomseal.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {

    /**
     * 图片左右镜像后写回原文件
     */
    public static boolean fileMirrorRotation(File file) {
        Matrix matrix = new Matrix();
        matrix.postScale(-1, 1);
        return transform(file, matrix);
    }

    /**
     * 图片旋转degree度后写回原文件
     */
    public static boolean rotaingImageView(int degree, File file) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return transform(file, matrix);
    }

    /**
     * 文件内容的Base64，读取失败时为空串
     */
    public static String fileToBase64(File file) {
        byte[] bytes = FileUtil.readFileByte(file.getAbsolutePath());
        return bytes == null ? "" : fileToBase64(bytes);
    }

    public static String fileToBase64(byte[] bytes) {
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * 编码为JPEG
     */
    public static byte[] toByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    private static boolean transform(File file, Matrix matrix) {
        Bitmap source = BitmapFactory.decodeFile(file.getAbsolutePath());
        // decodeFile returns null for missing or non-image files, and the file is then left
        // untouched.
        if (source == null) {
            return false;
        }
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The output overwrites the source path as JPEG whatever its earlier format was, so a .png
        // file keeps its name but holds JPEG data.
        try (FileOutputStream out = new FileOutputStream(file)) {
            return result.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
