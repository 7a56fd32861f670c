package com.jalsafen.helper

import android.content.Context
import android.os.Environment
import android.util.Base64

import java.io.File
import java.io.IOException

object FileHelper {
    /** A new, unique file in the app's pictures folder. */
    @JvmStatic
    fun makeImageUrl(context: Context): String =
        File.createTempFile("IMG_", ".png", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)).absolutePath

    /** The folder for the app's videos, created when missing. */
    @JvmStatic
    fun makeVideoCacheDir(context: Context): File {
        val dir = File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES), "video")
        dir.mkdirs()
        return dir
    }

    /** The base64 of the font fileName in the app's assets, or null when there is none. */
    @JvmStatic
    fun getFontsFileBase64(context: Context, fileName: String): String? {
        return try {
            val bytes = context.assets.open(fileName).use { it.readBytes() }
            Base64.encodeToString(bytes, Base64.NO_WRAP)
        } catch (e: IOException) {
            null
        }
    }
}
