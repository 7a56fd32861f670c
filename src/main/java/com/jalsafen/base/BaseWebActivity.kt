/*
 * Gives each subclass one WebView with JavaScript and DOM storage turned on. The WebView is built
 * after super.onCreate, so getWebContainer() must already return an attached container by then.
 * The view fills that container and is kept in html5WebView, which stays null until the end of
 * onCreate and is null again after onDestroy.
 */
package com.jalsafen.base

import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Creates the WebView, puts it into getWebContainer() and passes its page starts and load errors
 * to onPageStarted and onReceiveError.
 */
abstract class BaseWebActivity : TakePhotoActivity() {

    /**
     * Null before onCreate finishes and after onDestroy.
     */
    var html5WebView: WebView? = null

    abstract fun getWebContainer(): ViewGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                this@BaseWebActivity.onPageStarted(view, url)
            }

            // Only this four-argument overload is forwarded to onReceiveError.
            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                onReceiveError(view, errorCode, description, failingUrl)
            }
        }
        getWebContainer().addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        html5WebView = webView
    }

    open fun onPageStarted(view: WebView, url: String) {
    }

    open fun onReceiveError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy, then cleared so nothing later reaches a destroyed
        // WebView.
        html5WebView?.destroy()
        html5WebView = null
        super.onDestroy()
    }
}
