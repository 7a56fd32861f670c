/*
 * Decodes the Base64 text in the intent extra data into a bitmap and shows it in a PhotoView,
 * which allows pinch zoom, inside the activity_preview layout.
 */
package com.jalsafen.ui

import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64

import com.jalsafen.R
import com.jalsafen.base.BaseActivity
import com.github.chrisbanes.photoview.PhotoView

class PreviewActivity:BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = Base64.decode(intent.getStringExtra("data"), Base64.NO_WRAP)
        findViewById<PhotoView>(R.id.iv_image).setImageBitmap(BitmapFactory.decodeByteArray(data,0,data.size))
    }
}
