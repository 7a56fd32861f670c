/*
 * Shows a non-cancelable agreement dialog whose text holds two tappable links, with Agree and
 * Disagree buttons. onCreateView inflates the layout, fills the text through contentSpan and wires
 * both buttons to protocolDialogCloseListener. onViewCreated then sets the width and blocks
 * cancellation. The dialog never dismisses itself, so the listener decides what each choice does;
 * with no listener set, taps do nothing.
 */
package com.jalsafen.ui

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.jalsafen.R
import com.jalsafen.helper.getScreenWidth

class ProtocolDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = layoutInflater.inflate(R.layout.dialog_protocal, container, false)
        val dpContent = root.findViewById<TextView>(R.id.dp_content)
        dpContent.text = contentSpan()
        // Without LinkMovementMethod the URLSpans would be drawn but would not respond to taps.
        dpContent.movementMethod = LinkMovementMethod.getInstance()
        val dpDisagreeBtn = root.findViewById<TextView>(R.id.dp_disagree_btn)
        val dpAgreeBtn = root.findViewById<TextView>(R.id.dp_agree_btn)
        dpDisagreeBtn.setOnClickListener {
            protocolDialogCloseListener?.onClose(false)
        }
        dpAgreeBtn.setOnClickListener {
            protocolDialogCloseListener?.onClose(true)
        }
        return root
    }

    private fun contentSpan(): SpannableString {
        val span = SpannableString(getString(R.string.protocol_content))
        // Span ends are exclusive, so the links cover characters 28–33 and 35–40 of the string
        // resource. The text must be at least 41 characters long, or setSpan throws.
        span.setSpan(URLSpan("https://app.example/docs/agree1.jsp?without=1"), 28, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(URLSpan("https://app.example/docs/agree2.jsp?without=1"), 35, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(Color.parseColor("#FB3C5E")), 28, 34, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        span.setSpan(ForegroundColorSpan(Color.parseColor("#FB3C5E")), 35, 41, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return span
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //dialog宽度为屏幕宽度的4/5
        dialog?.window?.attributes?.width = activity!!.getScreenWidth() / 5 * 4
        isCancelable = false
    }

    var protocolDialogCloseListener: ProtocolDialogCloseListener? = null

    interface ProtocolDialogCloseListener {
        fun onClose(agree:Boolean)
    }
}
