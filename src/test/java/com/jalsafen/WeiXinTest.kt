/*
 * Robolectric tests check that the bridge's WeChat calls build the right SDK requests and that
 * WeChat's answers come back to the page as JavaScript. Each request is read back from the intent
 * that the SDK starts toward the WeChat package and rebuilt with fromBundle. For share, a local
 * HttpServer serves the image, so the download and thumbnail scaling run for real. For the
 * answers, the entry activities are built directly and their onResp is called by hand, standing in
 * for WeChat.
 */
package com.jalsafen

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper

import com.jalsafen.hj.wxapi.WXEntryActivity
import com.jalsafen.hj.wxapi.WXPayEntryActivity
import com.jalsafen.ui.MainActivity
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayResp

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class WeiXinTest {

    /**
     * A solid blue bitmap encoded as PNG at quality 100, so its size survives the round trip
     * exactly.
     */
    private fun png(width: Int, height: Int): ByteArray {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.BLUE)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    /** The request that reached WeChat's entry activity through the SDK. */
    private fun sentToWeiXin(main: MainActivity): Intent {
        // The SDK may start WeChat only after background work such as the image download finishes,
        // so the test polls the main looper instead of reading the intent at once.
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val sent = shadowOf(main).nextStartedActivity
        assertEquals("com.tencent.mm", sent.component!!.packageName)
        return sent
    }

    /**
     * Decodes the thumbnail bytes back to a bitmap so the test can check their pixel size.
     */
    private fun thumbnailSize(req: SendMessageToWX.Req): List<Int> {
        val thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.size)
        return listOf(thumb.width, thumb.height)
    }

    @Test
    fun shareSendsTheWebpageWithAThumbnailOfTheServedImage() {
        val image = png(400, 300)
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/cover.png") { exchange ->
            exchange.sendResponseHeaders(200, image.size.toLong())
            exchange.responseBody.use { it.write(image) }
        }
        server.start()
        try {
            val main = launchMain()
            main.bridge().share("标题", "描述", "https://app.shop.example/p/1", 1, "http://127.0.0.1:${server.address.port}/cover.png")
            val req = SendMessageToWX.Req().apply { fromBundle(sentToWeiXin(main).extras) }
            assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene)
            assertEquals("标题", req.message.title)
            assertEquals("https://app.shop.example/p/1", (req.message.mediaObject as WXWebpageObject).webpageUrl)
            // The 400 by 300 served image must come out as a 150 by 150 thumbnail.
            assertEquals(listOf(150, 150), thumbnailSize(req))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun shareMiniShrinksTheFileImageOrFallsBackToTheLauncherIcon() {
        val main = launchMain()
        // The image lies in the app's cache directory and is read by its file path, not over the
        // network.
        val file = File(main.cacheDir, "cover.png").apply { writeBytes(png(1000, 1000)) }
        main.bridge().shareMini("gh_123", "pages/index?id=1", "标题", "描述", "https://app.shop.example", file.path)
        val req = SendMessageToWX.Req().apply { fromBundle(sentToWeiXin(main).extras) }
        // The assertion accepts extra text after the given id.
        assertTrue((req.message.mediaObject as WXMiniProgramObject).userName.startsWith("gh_123"))
        // The 1000 by 1000 file must shrink to a 280 by 280 thumbnail.
        assertEquals(listOf(280, 280), thumbnailSize(req))

        // A path that does not exist must fall back to the launcher icon rather than sending no
        // thumbnail.
        main.bridge().shareMini("gh_123", "pages/index", "标题", "描述", "https://app.shop.example", "/no/such.png")
        val fallback = SendMessageToWX.Req().apply { fromBundle(sentToWeiXin(main).extras) }
        val icon = BitmapFactory.decodeResource(main.resources, R.mipmap.ic_launcher)
        // The fallback is compared against the icon as it decodes here, so the launcher icon is
        // expected at its own size, unscaled.
        assertEquals(listOf(icon.width, icon.height), thumbnailSize(fallback))
    }

    @Test
    fun oauthAnswerReachesThePage() {
        val main = launchMain()
        main.bridge().oauth()
        val req = SendAuth.Req().apply { fromBundle(sentToWeiXin(main).extras) }
        assertEquals("snsapi_userinfo", req.scope)

        val entry = Robolectric.buildActivity(WXEntryActivity::class.java).setup().get()
        entry.onResp(SendAuth.Resp().apply { code = "CODE_1" })
        // The entry activity's result reaches the page through the main looper, so that looper
        // must be idled before reading the last script.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:getAuthCode('CODE_1')", main.lastJs())
    }

    @Test
    fun wxpayAnswerReachesThePage() {
        val main = launchMain()
        main.bridge().wxpay("wx1", "p1", "prepay1", "Sign=WXPay", "nonce", "1700000000", "sign1")
        // The pay API checks WeChat's signature, and WeChat is not installed here: the SDK refuses.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").any { it.msg.startsWith("sendReq failed") })

        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).setup().get()
        // The error code reaches the page as a quoted string, unchanged.
        entry.onResp(PayResp().apply { errCode = -2 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("javascript:getWxPayReData('-2')", main.lastJs())
    }
}
