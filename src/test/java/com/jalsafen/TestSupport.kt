package com.jalsafen

import android.os.Looper
import android.view.View
import android.view.ViewGroup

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

/** The first view of type in the tree under view. */
fun <T : View> find(view: View, type: Class<T>): T? {
    if (type.isInstance(view)) return type.cast(view)
    return (0 until ((view as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { find((view as ViewGroup).getChildAt(it), type) }
}
