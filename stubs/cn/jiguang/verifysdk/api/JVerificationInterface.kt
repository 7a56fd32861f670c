// Stand-in for JVerification (a sign-in service, not served here). It signs nobody in: with no
// operator gateway here, loginAuth always answers with a failure.
package cn.jiguang.verifysdk.api

import android.content.Context
import android.net.ConnectivityManager

object JVerificationInterface {
    @JvmStatic
    fun init(context: Context, callback: RequestCallback<String>) {
        callback.onResult(8000, "init success")
    }

    @JvmStatic
    fun setDebugMode(debug: Boolean) {
    }

    @JvmStatic
    fun preLogin(context: Context, timeout: Int, listener: PreLoginListener) {
        listener.onResult(7001, "no operator gateway", null)
    }

    /** Whether the device's active network is a connected mobile network. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun checkVerifyEnable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_MOBILE
    }

    @JvmStatic
    fun setCustomUIWithConfig(portrait: JVerifyUIConfig, landscape: JVerifyUIConfig?) {
    }

    @JvmStatic
    fun loginAuth(context: Context, autoFinish: Boolean, listener: VerifyListener, eventListener: AuthPageEventListener) {
        listener.onResult(6001, "no operator gateway", null, "")
    }

    @JvmStatic
    fun dismissLoginAuthActivity() {
    }
}
