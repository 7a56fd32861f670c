// Stand-in for PhotoView (not served here): an image view, without its zoom gestures.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
