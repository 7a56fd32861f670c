// Stand-in for Android-PickerView (not served here): a dialog over the platform's own DatePicker and
// TimePicker, found in the layout that the builder names.
package com.bigkoo.pickerview.view

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.TimePicker

import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener

import java.util.Calendar

class TimePickerView(context: Context, layoutRes: Int, private val listener: OnTimeSelectListener, customListener: CustomListener?) {
    private val dialog = Dialog(context)
    private val root: View = LayoutInflater.from(context).inflate(layoutRes, null)

    init {
        customListener?.customLayout(root)
        dialog.setContentView(root)
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    /** Hands the chosen date and time to the listener. */
    fun returnData() {
        val date = find(root, DatePicker::class.java)!!
        val time = find(root, TimePicker::class.java)!!
        val calendar = Calendar.getInstance()
        calendar.set(date.year, date.month, date.dayOfMonth, time.hour, time.minute, 0)
        listener.onTimeSelect(calendar.time, root)
    }

    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                find(view.getChildAt(i), type)?.let { return it }
            }
        }
        return null
    }
}
