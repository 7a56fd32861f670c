// Stand-in for Android-PickerView (not served here): the builder members this app calls.
package com.bigkoo.pickerview.builder

import android.content.Context

import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView

class TimePickerBuilder(private val context: Context, private val listener: OnTimeSelectListener) {
    private var layoutRes = 0
    private var customListener: CustomListener? = null

    /** The picker's layout, holding a DatePicker and a TimePicker; customListener wires its views. */
    fun setLayoutRes(res: Int, customListener: CustomListener): TimePickerBuilder {
        layoutRes = res
        this.customListener = customListener
        return this
    }

    fun build(): TimePickerView = TimePickerView(context, layoutRes, listener, customListener)
}
