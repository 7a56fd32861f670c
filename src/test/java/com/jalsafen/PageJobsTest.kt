/*
 * Robolectric tests call the WebAppInterface methods directly, as a page's JavaScript would, and
 * check what results: started screens, dialogs, activity results, evaluated JavaScript, cookies
 * and a killed process. Each test launches a fresh MainActivity through the TestSupport helpers,
 * which read the bridge and the last evaluated script from the shadow WebView. When the bridge
 * starts another screen, the test builds that activity from the captured intent and hands its
 * result back by hand, because Robolectric does not run started activities itself.
 */
package com.jalsafen

import android.app.Activity
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.webkit.CookieManager
import android.widget.DatePicker
import android.widget.TimePicker

import com.jalsafen.html.WebAppInterface
import com.jalsafen.ui.WebActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PageJobsTest {

    @Test
    fun openAViewLoadsTheUrlInWebActivityAndCloseAViewReturnsItsText() {
        val main = launchMain()
        main.bridge().openAView("https://app.shop.example/detail?id=7")
        // openAView starts WebActivity for a result, and Robolectric only records that intent, so
        // the test reads it here and builds the activity itself on the next line.
        val opened = shadowOf(main).nextStartedActivityForResult
        val web = Robolectric.buildActivity(WebActivity::class.java, opened.intent).setup().get()
        assertEquals("https://app.shop.example/detail?id=7", shadowOf(web.html5WebView).lastLoadedUrl)
        val bridge = shadowOf(web.html5WebView).getJavascriptInterface("BMQJAndroid") as WebAppInterface
        // The FLAG_FULLSCREEN bit must be clear, so the web screen keeps the status bar.
        assertEquals(0, web.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN)

        bridge.closeAView("已提交")
        assertTrue(web.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        // receiveResult passes the web screen's result to MainActivity's result handling, and the
        // text returned by closeAView reaches the user as a toast.
        shadowOf(main).receiveResult(opened.intent, shadowOf(web).resultCode, shadowOf(web).resultIntent)
        assertEquals("已提交", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun closeAViewWithoutTextReturnsNothing() {
        // Both an empty string and the call with no argument are checked, and each must give
        // RESULT_CANCELED with no result intent.
        for (close in listOf<(WebAppInterface) -> Unit>({ it.closeAView("") }, { it.closeAView() })) {
            val web = Robolectric.buildActivity(WebActivity::class.java).setup().get()
            close(shadowOf(web.html5WebView).getJavascriptInterface("BMQJAndroid") as WebAppInterface)
            assertTrue(web.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(web).resultCode)
            assertNull(shadowOf(web).resultIntent)
        }
    }

    @Test
    fun timePickerConfirmSendsTheTimeAndCancelSendsNothing() {
        val main = launchMain()
        main.bridge().timePicker()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val date = find(dialog.window!!.decorView, DatePicker::class.java)
        val time = find(dialog.window!!.decorView, TimePicker::class.java)
        date!!.updateDate(2024, 4, 6)
        time!!.hour = 7
        time.minute = 8
        dialog.findViewById<View>(R.id.btn_confirm).performClick()
        assertEquals("javascript:receiveTime('2024-05-06 07:08')", main.lastJs())
        assertFalse(dialog.isShowing)

        main.bridge().timePicker()
        // The test keeps the earlier dialog reference, so this checks that a second timePicker
        // call shows the same dialog again.
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.btn_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancel evaluates no script, so the last script is still the one from the earlier
        // confirm.
        assertEquals("javascript:receiveTime('2024-05-06 07:08')", main.lastJs())
    }

    @Test
    fun getFontByNameSendsTheFontFace() {
        val main = launchMain()
        main.bridge().getFontByName("1")
        val font = main.assets.open("thefonts1.ttf").use { it.readBytes() }
        // The font CSS is passed as a JavaScript string literal. Wrapping it in brackets lets
        // JSONArray parse it as a JSON string and undo its escaping.
        val quoted = main.lastJs()!!.removePrefix("javascript:getFontFace(").removeSuffix(")")
        val css = org.json.JSONArray("[$quoted]").getString(0)
        // The name "1" maps to the asset thefonts1.ttf, and that asset name also becomes the
        // font-family.
        assertTrue(css.startsWith("@font-face{font-family:\"thefonts1\";src:url(data:font/ttf;base64,"))
        assertTrue(css.endsWith(") format(\"truetype\");}"))
        val base64 = css.substringAfter("base64,").substringBefore(")")
        // The embedded data must decode to exactly the asset's bytes, so the font is encoded whole
        // and unchanged.
        assertTrue(Base64.decode(base64, Base64.NO_WRAP).contentEquals(font))
    }

    @Test
    fun getFontByNameRefusesPathsAndMissingFonts() {
        val main = launchMain()
        // A relative path, an absolute path and a name with no matching font asset must each be
        // refused without calling the page.
        main.bridge().getFontByName("../x")
        main.bridge().getFontByName("/1")
        main.bridge().getFontByName("2")
        assertNull(main.lastJs())
    }

    @Test
    fun clearCacheRemovesCookiesAndCloseTheAppEndsTheProcess() {
        val main = launchMain()
        CookieManager.getInstance().setCookie("https://app.shop.example", "session=1")
        main.bridge().clearCache()
        assertNull(CookieManager.getInstance().getCookie("https://app.shop.example"))

        main.bridge().closeTheApp()
        // ShadowProcess only records the kill of this process id, so the test JVM keeps running.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()))
    }
}
