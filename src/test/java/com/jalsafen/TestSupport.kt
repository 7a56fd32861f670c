package com.jalsafen

import android.os.Looper

import com.jalsafen.html.WebAppInterface
import com.jalsafen.ui.MainActivity

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

fun launchMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

fun MainActivity.bridge() = shadowOf(html5WebView).getJavascriptInterface("BMQJAndroid") as WebAppInterface

fun MainActivity.lastJs(): String? = shadowOf(html5WebView).lastEvaluatedJavascript

/** Runs the main looper until condition holds, while background threads (Glide, Rx) work. */
fun idleUntil(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        if (System.currentTimeMillis() > end) fail("timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
