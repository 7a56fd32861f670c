// Stand-in for JVerification (a sign-in service, not served here): the callback types this app passes.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.view.View

import org.json.JSONObject

fun interface RequestCallback<T> {
    fun onResult(code: Int, msg: T)
}

fun interface PreLoginListener {
    fun onResult(code: Int, content: String, extras: JSONObject?)
}

fun interface VerifyListener {
    fun onResult(code: Int, content: String, extras: JSONObject?, operator: String)
}

fun interface JVerifyUIClickCallback {
    fun onClicked(context: Context, view: View)
}

abstract class AuthPageEventListener {
    abstract fun onEvent(cmd: Int, msg: String?)
}
