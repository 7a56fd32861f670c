// Stand-in for lib_zxing (not served here): keeps the screen width that sizes the scan frame.
package com.uuzuche.lib_zxing.activity

import android.content.Context

object ZXingLibrary {
    var screenWidth = 0

    @JvmStatic
    fun initDisplayOpinion(context: Context) {
        screenWidth = context.resources.displayMetrics.widthPixels
    }
}
