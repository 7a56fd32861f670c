/*
 * Tests the one-click login bridge calls under Robolectric, reading MainActivity's log tag.
 * isAuth(true) records consent in JCollectionAuth, logs an init line at once and logs a preLogin
 * line later. isAuth(false) records the refusal and logs nothing. loginAuth answers loginAuthError
 * at once when the active network is not mobile, and otherwise shows a loading dialog before
 * reporting the result.
 */
package com.jalsafen

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.ProgressBar

import cn.jiguang.api.utils.JCollectionAuth

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class OneClickLoginTest {

    private fun logs() = ShadowLog.getLogsForTag("MainActivity").map { it.msg }

    @Test
    fun isAuthTrueRecordsConsentInitsAndPreLogsInLater() {
        val main = launchMain()
        main.bridge().isAuth(true)
        assertTrue(JCollectionAuth.isAuth)
        assertTrue(logs().any { it.startsWith("init：") })
        // preLogin is absent after 600 ms and present after 700 ms, so its delay falls between the
        // two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertFalse(logs().any { it.startsWith("preLogin：") })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertTrue(logs().any { it.startsWith("preLogin：") })
    }

    @Test
    fun isAuthFalseRecordsItAndDoesNothingMore() {
        val main = launchMain()
        main.bridge().isAuth(false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(JCollectionAuth.isAuth)
        assertTrue(logs().isEmpty())
    }

    /**
     * Installs a connected active network of the given type on the shadow ConnectivityManager.
     */
    private fun network(main: android.app.Activity, type: Int) {
        shadowOf(main.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED)
        )
    }

    @Test
    fun loginAuthWithoutMobileNetworkSendsErrorAndShowsNoDialog() {
        val main = launchMain()
        network(main, ConnectivityManager.TYPE_WIFI)
        main.bridge().loginAuth()
        assertEquals("javascript:loginAuthError('当前网络环境不支持认证')", main.lastJs())
        // No dialog is ever created off mobile data.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun loginAuthOnMobileNetworkShowsLoadingThenSendsTheAnswer() {
        val main = launchMain()
        network(main, ConnectivityManager.TYPE_MOBILE)
        main.bridge().loginAuth()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog holds a ProgressBar and is closed by the time the error is sent; under
        // Robolectric the login fails with 'no operator gateway'.
        assertNotNull(find(dialog.window!!.decorView, ProgressBar::class.java))
        assertFalse(dialog.isShowing)
        assertEquals("javascript:loginAuthError('no operator gateway')", main.lastJs())
    }
}
