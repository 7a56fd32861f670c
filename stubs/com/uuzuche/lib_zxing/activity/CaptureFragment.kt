// Stand-in for lib_zxing (not served here): a camera scanner screen that hands the decoding on to
// zxing-android-embedded's BarcodeView and reports through its AnalyzeCallback.
package com.uuzuche.lib_zxing.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.Size

class CaptureFragment : Fragment() {
    var analyzeCallback: CodeUtils.AnalyzeCallback? = null
    private var barcodeView: BarcodeView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = BarcodeView(requireContext())
        // The scan frame is a square of two thirds of the screen width.
        val side = ZXingLibrary.screenWidth * 2 / 3
        if (side > 0) view.framingRectSize = Size(side, side)
        view.decodeSingle { result ->
            if (result.text.isNullOrEmpty()) {
                analyzeCallback?.onAnalyzeFailed()
            } else {
                analyzeCallback?.onAnalyzeSuccess(result.bitmap, result.text)
            }
        }
        barcodeView = view
        return view
    }

    override fun onResume() {
        super.onResume()
        barcodeView?.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView?.pause()
    }
}
