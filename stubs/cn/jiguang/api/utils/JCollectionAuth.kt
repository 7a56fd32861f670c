// Stand-in for JCore (a sign-in service, not served here): records whether the user consented.
package cn.jiguang.api.utils

import android.content.Context

object JCollectionAuth {
    var isAuth = false
        private set

    @JvmStatic
    fun setAuth(context: Context, auth: Boolean) {
        isAuth = auth
    }
}
