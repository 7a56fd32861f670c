/*
 * Exposes methods that JavaScript in a WebView can call, and hands each call on to the activity
 * this bridge was built with. Most methods check the activity's concrete type first. pick needs a
 * TakePhotoActivity. The sharing, picker, scanner, payment, download, font, location and auth
 * calls need a MainActivity. On any other activity these calls only write an error log and return.
 * oauth, both closeAView overloads, clearCache and closeTheApp act on any activity. The bridge
 * keeps no state of its own beyond that activity reference.
 */
package com.jalsafen.html

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.WebStorage

import androidx.appcompat.app.AppCompatActivity

import com.jalsafen.base.TakePhotoActivity
import com.jalsafen.helper.WeiXinHelper
import com.jalsafen.ui.MainActivity

/**
 * JavaScript bridge that forwards web page calls to the hosting activity
 */
class WebAppInterface(
    private val activity: AppCompatActivity
) {
    /**
     * The four arguments pass through unchanged; a page hosted by any other activity gets no photo
     * flow, only the log line.
     */
    @JavascriptInterface
    fun pick(reqWidth: Int, reqHeight: Int, quality: Float, type: Int) {
        if (activity is TakePhotoActivity) {
            activity.onPickSingleNone(reqWidth, reqHeight, quality, type)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    /**
     * Sharing goes through WeiXinHelper with the activity as context, and platform is forwarded
     * exactly as the page sent it.
     */
    @JavascriptInterface
    fun share(title: String, description: String, url: String, platform: Int, imageUrl: String) {
        if (activity is MainActivity) {
            WeiXinHelper.shareToWeiXin(activity, title, description, url, platform, imageUrl)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    @JavascriptInterface
    fun shareMini(miniProgramId: String, path: String, title: String, description: String, url: String, imageUrl: String) {
        if (activity is MainActivity) {
            WeiXinHelper.shareToMiniWX(activity, miniProgramId, path, title, description, url, imageUrl)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    /**
     * 时间选择
     */
    @JavascriptInterface
    fun timePicker() {
        if (activity is MainActivity) {
            activity.showTimePicker()
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    fun oauth() {
        // Unlike the MainActivity calls, no type check is made here, so whichever activity hosts
        // the bridge is passed to doAuth.
        WeiXinHelper.doAuth(activity)
    }

    /**
     * 打开扫描
     */
    @JavascriptInterface
    fun openScanner() {
        if (activity is MainActivity) {
            activity.openScanner()
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    /**
     * The seven payment fields are forwarded unchanged and in the same order to
     * MainActivity.wxpay.
     */
    @JavascriptInterface
    fun wxpay(
        appid: String, partnerid: String, prepayid: String, packageX: String,
        noncestr: String, timestamp: String, sign: String
    ) {
        if (activity is MainActivity) {
            activity.wxpay(appid, partnerid, prepayid, packageX, noncestr, timestamp, sign)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    @JavascriptInterface
    fun openAView(url: String) {
        if (activity is MainActivity) {
            activity.openWeb(url)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }


    /**
     * finish view
     */
    @JavascriptInterface
    fun closeAView() {
        // Finishes without setting a result, so a caller waiting for one gets whatever was set
        // before, which is RESULT_CANCELED by default.
        activity.finish()
    }

    /**
     * finish close and return data
     */
    @SuppressLint("NewApi")
    @JavascriptInterface
    fun closeAView(str: String?) {
        // A null or empty string skips the result, making this call act like the no-argument
        // closeAView; otherwise the text goes back under the extra key dialogContent with
        // RESULT_OK.
        if (str != null && str != "") {
            val intent = Intent()
            intent.putExtra("dialogContent", str)
            activity.setResult(Activity.RESULT_OK, intent)
        }
        activity.finish()
    }

    @JavascriptInterface
    fun download(src: String) {
        if (activity is MainActivity) {
            activity.download(src)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    @JavascriptInterface
    fun downloadMp4(src: String) {
        if (activity is MainActivity) {
            activity.downloadMp4(src)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    @JavascriptInterface
    fun getFontByName(name: String) {
        if (activity is MainActivity) {
            activity.getFontByName(name)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    /**
     * 开始定位
     */
    @JavascriptInterface
    fun startLocation() {
        if (activity is MainActivity) {
            activity.startLocation()
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    /**
     * 清理缓存
     */
    @JavascriptInterface
    fun clearCache() {
        // Removes session cookies, then all cookies, and flushes the cookie store before deleting
        // all WebStorage data; any exception is printed and swallowed, so the page's call returns
        // normally.
        try {
            CookieSyncManager.createInstance(activity)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeSessionCookies(null)
            cookieManager.removeAllCookies(null)
            cookieManager.flush()
            WebStorage.getInstance().deleteAllData()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JavascriptInterface
    fun closeTheApp() {
        // Kills this app's own process at once, so no finish or destroy callbacks of any activity
        // run.
        android.os.Process.killProcess(android.os.Process.myPid())
    }

    @JavascriptInterface
    fun isAuth(auth:Boolean){
        if (activity is MainActivity) {
            activity.isAuth(auth)
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }

    @JavascriptInterface
    fun loginAuth() {
        if (activity is MainActivity) {
            activity.loginAuth()
        } else {
            Log.e("WebAppInterface", "ignore at this time ")
        }
    }
}
