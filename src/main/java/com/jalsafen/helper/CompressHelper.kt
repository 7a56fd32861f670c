package com.jalsafen.helper

import android.graphics.Bitmap
import android.util.Base64

import com.jalsafen.entity.ImageEntity

import java.io.File

object CompressHelper {
    /**
     * Scales bitmap down, keeping its shape, until it fits reqWidth x reqHeight (a smaller one
     * keeps its size), writes it to path as JPEG at quality (0-1) and describes that file.
     */
    @JvmStatic
    fun compress(bitmap: Bitmap, path: String, reqWidth: Int, reqHeight: Int, quality: Float): ImageEntity {
        val scale = minOf(1f, reqWidth.toFloat() / bitmap.width, reqHeight.toFloat() / bitmap.height)
        val width = maxOf(1, Math.round(bitmap.width * scale))
        val height = maxOf(1, Math.round(bitmap.height * scale))
        val scaled = if (scale < 1f) Bitmap.createScaledBitmap(bitmap, width, height, true) else bitmap
        val file = File(path)
        file.outputStream().use {
            scaled.compress(Bitmap.CompressFormat.JPEG, Math.round(quality * 100), it)
        }
        val bytes = file.readBytes()
        return ImageEntity(path, width, height, bytes.size, Base64.encodeToString(bytes, Base64.NO_WRAP))
    }
}
