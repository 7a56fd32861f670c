/*
 * Hosts a zxing CaptureFragment in fl_scanner and finishes after the first answer it reports,
 * whether success or failure.
 */
package com.jalsafen.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle

import com.jalsafen.R
import com.jalsafen.base.BaseActivity
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils

/**
 * Scans a QR code and returns result_type (1 with result_string, or 2) in the result's extras.
 */
class ScannerActivity : BaseActivity() {

    override fun getLayoutResId(): Int = R.layout.activity_scanner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val captureFragment = CaptureFragment()
        captureFragment.analyzeCallback = object : CodeUtils.AnalyzeCallback {
            override fun onAnalyzeSuccess(bitmap: Bitmap?, result: String) {
                finishWith(CodeUtils.RESULT_SUCCESS, result)
            }

            override fun onAnalyzeFailed() {
                // A failed decode still puts an empty string under RESULT_STRING.
                finishWith(CodeUtils.RESULT_FAILED, "")
            }
        }
        // replace leaves this fragment as the only one in the container, so the manager holds a
        // single fragment.
        supportFragmentManager.beginTransaction().replace(R.id.fl_scanner, captureFragment).commit()
    }

    /**
     * The result code is RESULT_OK for both outcomes, so a caller tells them apart only by
     * RESULT_TYPE in the extras.
     */
    private fun finishWith(type: Int, result: String) {
        val bundle = Bundle()
        bundle.putInt(CodeUtils.RESULT_TYPE, type)
        bundle.putString(CodeUtils.RESULT_STRING, result)
        setResult(Activity.RESULT_OK, Intent().putExtras(bundle))
        finish()
    }
}
