package com.jalsafen.helper

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import java.net.URL

object BitmapHelper {
    /**
     * The bitmap of an http(s) URL or of a local file path; null when it can't be read.
     */
    @JvmStatic
    fun GetLocalOrNetBitmap(url: String): Bitmap? {
        return try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } else {
                BitmapFactory.decodeFile(url)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
