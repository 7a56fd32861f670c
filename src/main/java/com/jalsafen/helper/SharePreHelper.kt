/*
 * Keeps boolean flags in the private preferences file bmqj_sp; an unset key reads as false, and
 * writes are saved asynchronously by apply().
 */
package com.jalsafen.helper

import android.content.Context

object SharePreHelper {
    private const val SP_NAME = "bmqj_sp"

    @JvmStatic
    fun getSPBoolean(context: Context, key: String): Boolean =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(key, false)

    @JvmStatic
    fun setBooleanSP(context: Context, key: String, value: Boolean) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply()
    }
}
