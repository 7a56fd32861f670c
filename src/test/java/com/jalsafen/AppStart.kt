/*
 * Runs the real start-up path once and prints what it sees. The launcher class comes from the
 * package manager rather than a hard-coded name. The main looper is idled two seconds so the
 * splash's delayed consent dialog appears, and then agree is tapped. MainActivity is built from
 * the intent the splash started, so its WebView's loaded URL can be read.
 */
package com.jalsafen

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.jalsafen.ui.MainActivity

import java.time.Duration

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Not a test: starts the app in Robolectric from the launcher activity that the manifest names,
 * agrees to the consent dialog and prints what the screens showed (see README).
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("launcher: ${launch.component!!.className}")
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launch.component!!.className) as Class<AppCompatActivity>
        val splash = Robolectric.buildActivity(type, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The !! makes the run fail if no fragment tagged SplashActivity exists after the idle.
        val dialog = splash.supportFragmentManager.findFragmentByTag("SplashActivity")!!.requireView()
        println("dialog: ${dialog.findViewById<TextView>(R.id.dp_content).text}")
        dialog.findViewById<View>(R.id.dp_agree_btn).performClick()
        val next: Intent = shadowOf(splash).nextStartedActivity
        println("next: ${next.component!!.className}")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        println("MainActivity loaded: ${shadowOf(main.html5WebView).lastLoadedUrl}")
    }
}
