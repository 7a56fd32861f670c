/*
 * Tests start-up under Robolectric. On first launch SplashActivity shows ProtocolDialog once the
 * main looper has idled 2000 ms. Agreeing stores IS_FIRST_TIME_AND_AGREE and starts MainActivity,
 * while disagreeing ends the process with status 0. Once agreed, a later splash skips the dialog.
 * The MainActivity tests cover its error view, reload and back key.
 */
package com.jalsafen

import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.webkit.WebView

import com.jalsafen.helper.SharePreHelper
import com.jalsafen.ui.MainActivity
import com.jalsafen.ui.ProtocolDialog
import com.jalsafen.ui.SplashActivity

import java.security.Permission
import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /**
     * Builds a resumed SplashActivity and advances the main looper clock 2000 ms so its posted
     * work has run.
     */
    private fun splashAfterTwoSeconds(): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        return splash
    }

    /**
     * The dialog is the fragment tagged SplashActivity; the cast throws if it has not been added.
     */
    private fun dialogOf(splash: SplashActivity): View =
        (splash.supportFragmentManager.findFragmentByTag("SplashActivity") as ProtocolDialog).requireView()

    @Test
    fun firstLaunchAgreeOpensMainWhichLoadsHomeWithBridge_laterLaunchSkipsDialog() {
        val splash = splashAfterTwoSeconds()
        val dialog = dialogOf(splash)
        val content = dialog.findViewById<android.widget.TextView>(R.id.dp_content).text.toString()
        // The two document titles sit at character ranges 28 until 34 and 35 until 41; editing
        // text before them shifts these offsets and breaks the checks.
        assertEquals("《用户协议》", content.substring(28, 34))
        assertEquals("《隐私政策》", content.substring(35, 41))
        dialog.findViewById<View>(R.id.dp_agree_btn).performClick()

        assertTrue(SharePreHelper.getSPBoolean(splash, SplashActivity.IS_FIRST_TIME_AND_AGREE))
        assertTrue(splash.isFinishing)
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, started.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, started).setup().get()
        // MainActivity loads the home URL with pl=1 and identify=1 and exposes the bridge as a
        // WebAppInterface.
        assertEquals("https://app.shop.example/appn?pl=1&identify=1", shadowOf(main.html5WebView).lastLoadedUrl)
        assertTrue(main.html5WebView!!.settings.javaScriptEnabled)
        assertTrue(main.bridge() is com.jalsafen.html.WebAppInterface)
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)

        // The flag stored by the earlier agree click persists, so this splash starts MainActivity
        // with no dialog.
        val again = splashAfterTwoSeconds()
        assertNull(again.supportFragmentManager.findFragmentByTag("SplashActivity"))
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun splashRecreatedWithinTheDelayShowsTheDialogOnTheNewActivity() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Recreating before the delay ends must still show the dialog, on the new activity rather
        // than the destroyed one.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        dialogOf(controller.get())
    }

    @Test
    fun disagreeEndsTheProcess() {
        val splash = splashAfterTwoSeconds()
        val exit = ExitCatcher()
        // The SecurityManager turns System.exit into a SecurityException after recording the
        // status, so the test JVM keeps running; finally removes it again.
        System.setSecurityManager(exit)
        try {
            dialogOf(splash).findViewById<View>(R.id.dp_disagree_btn).performClick()
        } catch (expected: SecurityException) {
        } finally {
            System.setSecurityManager(null)
        }
        assertEquals(0, exit.status)
        assertTrue(splash.isFinishing)
        // Disagreeing leaves the agreement flag unset.
        assertFalse(SharePreHelper.getSPBoolean(RuntimeEnvironment.getApplication(), SplashActivity.IS_FIRST_TIME_AND_AGREE))
    }

    @Test
    fun loadErrorShowsErrorViewAndTapReloads() {
        val main = launchMain()
        val webView = main.html5WebView!!
        val client = shadowOf(webView).webViewClient
        val error = main.findViewById<View>(R.id.ll_error)
        val container = main.findViewById<View>(R.id.fl_container)

        @Suppress("DEPRECATION")
        client.onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://app.shop.example/appn?pl=1&identify=1")
        assertEquals("about:blank", shadowOf(webView).lastLoadedUrl)
        client.onPageStarted(webView, "about:blank", null)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, container.visibility)

        // Tapping the error view reloads the home URL, and that page start swaps the two views
        // back.
        error.performClick()
        assertEquals("https://app.shop.example/appn?pl=1&identify=1", shadowOf(webView).lastLoadedUrl)
        client.onPageStarted(webView, "https://app.shop.example/appn?pl=1&identify=1", null)
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun backAsksThePageOtherKeysPassOn() {
        val main = launchMain()
        // Back is consumed and passed to the page as canGoBack(), leaving the activity open; other
        // keys return false.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals("javascript:canGoBack()", main.lastJs())
        assertFalse(main.isFinishing)
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)))
    }

    /**
     * Records the exit status and throws to stop the exit; checkPermission allows everything else,
     * including installing and removing the manager.
     */
    private class ExitCatcher : SecurityManager() {
        var status: Int? = null

        override fun checkExit(status: Int) {
            this.status = status
            throw SecurityException("exit")
        }

        override fun checkPermission(perm: Permission) {
        }
    }
}
