/*
 * Stores the Application in instance during onCreate, then sets up ZXing display options; reading
 * instance before onCreate throws IllegalStateException.
 */
package com.jalsafen.app

import android.app.Application
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import kotlin.properties.Delegates

class BMQJApp : Application() {

    companion object {
        var instance: BMQJApp by Delegates.notNull()

    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        ZXingLibrary.initDisplayOpinion(this)
    }
}
