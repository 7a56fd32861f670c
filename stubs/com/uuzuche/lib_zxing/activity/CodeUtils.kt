// Stand-in for lib_zxing (not served here): the result keys and the callback this app uses.
package com.uuzuche.lib_zxing.activity

import android.graphics.Bitmap

object CodeUtils {
    const val RESULT_TYPE = "result_type"
    const val RESULT_STRING = "result_string"
    const val RESULT_SUCCESS = 1
    const val RESULT_FAILED = 2

    interface AnalyzeCallback {
        fun onAnalyzeSuccess(bitmap: Bitmap?, result: String)

        fun onAnalyzeFailed()
    }
}
