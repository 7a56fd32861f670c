/*
 * Builds a time picker on the pickerview_time layout. Taps on its cancel and confirm buttons reach
 * onClick as the number stored in each button's tag.
 */
package com.jalsafen.helper

import android.content.Context
import android.view.View

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.jalsafen.R

object PickerHelper {
    /**
     * A date and time picker whose buttons pass their tag (0 cancel, 1 confirm) to onClick.
     */
    @JvmStatic
    fun buildTimePicker(context: Context, listener: OnTimeSelectListener, onClick: (Int) -> Unit): TimePickerView {
        return TimePickerBuilder(context, listener)
            .setLayoutRes(R.layout.pickerview_time) { v ->
                for (id in intArrayOf(R.id.btn_cancel, R.id.btn_confirm)) {
                    // A tag that is missing or is not a numeric String throws when the button is
                    // tapped.
                    v.findViewById<View>(id).setOnClickListener { button ->
                        onClick((button.tag as String).toInt())
                    }
                }
            }
            .build()
    }
}
