package com.jalsafen.helper

import android.content.Context

/** Screen width in pixels. */
fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels
