// Stand-in for lib_zxing (not served here): keeps the display size and density for the scan frame.
package com.uuzuche.lib_zxing.activity

import android.content.Context

object ZXingLibrary {
    var screenWidth = 0
    var screenHeight = 0
    var density = 1f

    @JvmStatic
    fun initDisplayOpinion(context: Context) {
        val metrics = context.resources.displayMetrics
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels
        density = metrics.density
    }
}
