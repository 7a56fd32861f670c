/*
 * Installs the layout a subclass returns from getLayoutResId() during onCreate, so its views exist
 * once super.onCreate returns.
 */
package com.jalsafen.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

/**
 * Sets getLayoutResId() as the content view.
 */
abstract class BaseActivity : AppCompatActivity() {

    abstract fun getLayoutResId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
    }
}
