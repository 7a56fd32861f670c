// Stand-in for Android-PickerView (not served here): the listener this app passes.
package com.bigkoo.pickerview.listener

import android.view.View

import java.util.Date

fun interface OnTimeSelectListener {
    fun onTimeSelect(date: Date, v: View?)
}

fun interface CustomListener {
    fun customLayout(v: View)
}
