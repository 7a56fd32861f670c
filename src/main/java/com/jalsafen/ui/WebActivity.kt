/*
 * Reuses MainActivity's WebView setup to show one page from the url intent extra, sliding in from
 * the right on open and out on finish.
 */
package com.jalsafen.ui

import android.os.Bundle
import android.view.ViewGroup

import com.jalsafen.R

/**
 * @description:网页显示页面
 */
class WebActivity : MainActivity() {
    override fun getWebContainer(): ViewGroup = findViewById(R.id.fl_container)

    override fun getLayoutResId(): Int = R.layout.activity_web

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.right_in, R.anim.view_stay)
    }

    /**
     * These empty overrides stop MainActivity's versions of these two hooks from running here.
     */
    override fun customWindow() {
    }

    override fun customOnCreate() {
    }

    override fun loadWeb() {
        var url = intent.getStringExtra("url")
        // If there is no url extra, nothing is loaded.
        url?.let {
            html5WebView?.loadUrl(url)
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.view_stay, R.anim.right_out)
    }
}
