/*
 * Decodes in two passes, first bounds only and then subsampled pixels, and writes the result over
 * any earlier "C_" file of the same name in the cache folder.
 */
package com.fenmevo.wisdomseal.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.fenmevo.wisdomseal.app.WisdomApplication
import java.io.File
import java.io.FileOutputStream

/**
 * 压缩图片：长边不超过1920像素、JPEG质量80，写入缓存目录；无法解码时返回原路径
 */
object ImageCompress {
    private const val MAX_SIDE = 1920

    fun compressImage(path: String): String {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        // Only powers of two are tried: 4000×3000 needs 4 (1000×750) because 2 still leaves it
        // 2000 wide.
        while (bounds.outWidth / sample > MAX_SIDE || bounds.outHeight / sample > MAX_SIDE) {
            sample *= 2
        }
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return path
        val dir = File(WisdomApplication.instance.cacheDir, "compress")
        dir.mkdirs()
        val out = File(dir, "C_" + File(path).name)
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return out.absolutePath
    }
}
