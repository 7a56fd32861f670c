/*
 * Shows the splash layout for two seconds, then routes on a stored flag. If the user has already
 * agreed, it opens MainActivity and finishes. Otherwise it shows ProtocolDialog. Agreeing saves
 * the flag as true and continues to MainActivity. Disagreeing finishes this activity and exits the
 * process, so the dialog appears again on the next launch.
 */
package com.jalsafen.ui

import android.os.Bundle
import android.os.Handler

import com.jalsafen.R
import com.jalsafen.base.BaseActivity
import com.jalsafen.helper.SharePreHelper

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    private val handler = Handler()

    /**
     * Left empty so that Back cannot leave the splash before the delayed routing step runs.
     */
    override fun onBackPressed() {
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_splash
    }

    companion object {
        const val IS_FIRST_TIME_AND_AGREE = "IS_FIRST_TIME_AND_AGREE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler.postDelayed({
            if (!SharePreHelper.getSPBoolean(this, IS_FIRST_TIME_AND_AGREE)) {
                val protocolDialog = ProtocolDialog()
                protocolDialog.show(supportFragmentManager, "SplashActivity")
                // Attaching the listener right after show works because it is only read when a
                // button is tapped.
                protocolDialog.protocolDialogCloseListener = object : ProtocolDialog.ProtocolDialogCloseListener {
                    override fun onClose(agree: Boolean) {
                        if (agree) {
                            SharePreHelper.setBooleanSP(this@SplashActivity, IS_FIRST_TIME_AND_AGREE, true)
                            startActivity<MainActivity>()
                            finish()
                        } else {
                            finish()
                            System.exit(0)
                        }
                    }

                }
            } else {
                startActivity<MainActivity>()
                finish()
            }
        }, 2000)
    }

    override fun onDestroy() {
        // The delayed step goes with this activity; a recreated one posts its own.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
