/*
 * Sends requests to the WeChat app through its open SDK: login authorization, payment, and sharing
 * of a web page or a mini program. The two share methods first load the cover image with
 * url2Bitmap, which fetches it on an IO thread and returns it on the main thread. The callback
 * then shrinks the image, turns it into JPEG bytes through bmpToByteArray and sends the message.
 * Each method creates its own IWXAPI for the same app ID, so no SDK state is kept between calls.
 */
package com.jalsafen.helper

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.widget.Toast

import com.jalsafen.R
import com.jalsafen.entity.WxPayEntity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.ByteArrayOutputStream

import kotlin.jvm.JvmStatic

object WeiXinHelper {
    /**
     * 调起微信登录
     */
    @JvmStatic
    fun doAuth(activity: Activity) {
        // WeChat returns the state string with its authorization response, so the receiver can
        // match the response to this request.
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "bmqj_auth"
        WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false).sendReq(req)
    }

    /**
     * 唤起微信支付
     */
    @JvmStatic
    fun payment(activity: Activity, payEntity: WxPayEntity) {
        val msgApi = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        val request = PayReq()
        // Each field is copied unchanged from payEntity, because sign is checked against these
        // exact values.
        request.appId = payEntity.appid
        request.partnerId = payEntity.partnerid
        request.prepayId = payEntity.prepayid
        request.packageValue = payEntity.packageX
        request.nonceStr = payEntity.noncestr
        request.timeStamp = payEntity.timestamp
        request.sign = payEntity.sign
        msgApi.sendReq(request)

    }

    private const val THUMB_SIZE = 300

    /**
     * 分享H5至微信
     */
    @JvmStatic
    fun shareToWeiXin(activity: Activity, title: String, description: String, url: String, platform: Int, imageUrl: String) {
        // Everything below runs in the url2Bitmap callback on the main thread, after the image has
        // loaded or fallen back to the launcher icon.
        url2Bitmap(activity, imageUrl) { image ->
            val webpage = WXWebpageObject()
            //设置分享链接
            webpage.webpageUrl = url
            val msg = WXMediaMessage(webpage)
            //设置标题
            msg.title = title
            //设置描述
            msg.description = description
            // The thumbnail is forced to 150 by 150 pixels whatever the source aspect ratio.
            // bmpToByteArray recycles it, and image is recycled right after because neither is
            // used again.
            val thumb = Bitmap.createScaledBitmap(image, 150, 150, true)
            msg.thumbData = bmpToByteArray(thumb, true)
            image.recycle()
            val req = SendMessageToWX.Req()
            req.transaction = buildTransaction("webpage")
            req.message = msg
            // A platform of 1 posts to Moments; any other value sends to a chat.
            req.scene = if (platform == 1) SendMessageToWX.Req.WXSceneTimeline else SendMessageToWX.Req.WXSceneSession
            WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false).sendReq(req)
        }
    }

    /**
     *  分享小程序至微信（主页面小程序分享）
     * @param miniProgramId  原始ID
     * @param path           小程序的路径（带参数）
     * @param title          消息标题
     * @param description    消息描述
     * @param url            兼容低版本的网页链接
     * @param imageUrl       封面图片地址
     */
    @JvmStatic
    fun shareToMiniWX(activity: Activity, miniProgramId: String, path: String, title: String, description: String, url: String, imageUrl: String) {
        url2Bitmap(activity, imageUrl) { image ->
            val miniProgram = WXMiniProgramObject()
            miniProgram.webpageUrl = url // 兼容低版本的网页链接
            miniProgram.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE // 正式版:0，测试版:1，体验版:2
            miniProgram.userName = miniProgramId // 小程序原始ID
            miniProgram.path = path // 小程序页面路径；对于小游戏，可以只传入 query 部分，来实现传参效果，如：传入 "?foo=bar"
            val msg = WXMediaMessage(miniProgram)
            msg.title = title // 小程序消息title
            msg.description =
                description // 小程序消息desc
            var scaleWidth = image.width
            var scaleHeight = image.height
            // 按 0.9 逐步缩小，直到像素数不超过 90000
            while (scaleWidth * scaleHeight > 90000) {
                scaleWidth = Math.floor(scaleWidth * 0.9).toInt()
                scaleHeight = Math.floor(scaleHeight * 0.9).toInt()
            }
            val thumb = Bitmap.createScaledBitmap(image, scaleWidth, scaleHeight, true) // 小程序消息封面图片，小于128k
            msg.thumbData = bmpToByteArray(thumb, true)
            image.recycle()
            val req = SendMessageToWX.Req()
            // Unlike the web page share, the transaction here is only the current time in
            // milliseconds.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            req.scene = SendMessageToWX.Req.WXSceneSession // 发送到聊天界面
            WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false).sendReq(req)
        }
    }

    /**
     * Bitmap 转 byte[]
     */
    @JvmStatic
    private fun bmpToByteArray(bmp: Bitmap, needRecycle: Boolean): ByteArray {
        var width: Int = bmp.width
        var height: Int = bmp.height
        // The image is redrawn onto an RGB_565 bitmap of the same size, which drops the alpha
        // channel before JPEG encoding.
        val rgbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        val canvas = Canvas(rgbBitmap)
        while (true) {
            canvas.drawBitmap(bmp, Rect(0, 0, width, height), Rect(0, 0, width, height), null)
            if (needRecycle) bmp.recycle()
            val output = ByteArrayOutputStream()
            // Quality 100 leaves the byte size to depend only on the pixel dimensions chosen by
            // the callers.
            rgbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, output)
            rgbBitmap.recycle()
            val result = output.toByteArray()
            try {
                output.close()
                return result
            } catch (e: Exception) {
                width = bmp.height
                height = bmp.height
            }
        }
    }

    @JvmStatic
    private fun buildTransaction(type: String?): String {
        // Appending the millisecond time keeps the transaction distinct from call to call; a null
        // type yields the time alone.
        return if (type == null) System.currentTimeMillis().toString() else type + System.currentTimeMillis()
    }

    /**
     * 将URL转化成bitmap
     * @param context
     * @param imageUrl
     * @param callback
     */
    @JvmStatic
    private fun url2Bitmap(context: Context, imageUrl: String, callback: (Bitmap) -> Unit) {

        // The emitter sends one bitmap and never completes. A null result from BitmapHelper is
        // replaced by the launcher icon, so a failed lookup still reaches the callback with an
        // image.
        val observable = Observable.create(ObservableOnSubscribe<Bitmap> { emitter ->
            var bitmap: Bitmap? = BitmapHelper.GetLocalOrNetBitmap(imageUrl)
            if (bitmap == null)
                bitmap = BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher)
            emitter.onNext(bitmap)
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        // An exception thrown while loading goes to the error consumer and is shown as a short
        // toast, and then no share is sent.
        observable.subscribe(Consumer { bitmap: Bitmap -> callback.invoke(bitmap) }, Consumer { throwable: Throwable ->
            Toast.makeText(context, throwable.localizedMessage, Toast.LENGTH_SHORT).show()
        })
    }
}
