/*
 * Receives WeChat's callback intents and passes on only payment results, as a local broadcast with
 * action "action_payment_RESULT" and the error code under "code". The activity finishes after
 * every response, whatever its type.
 */
package com.jalsafen.hj.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

open class WXPayEntryActivity : Activity(),IWXAPIEventHandler {
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID")
        api!!.handleIntent(intent,this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replacing the stored intent keeps getIntent in step with the callback being handled; api
        // was already set in onCreate.
        setIntent(intent)
        api!!.handleIntent(intent,this)
    }

    override fun onReq(req: BaseReq) {

    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            val intent = Intent("action_payment_RESULT")
            intent.putExtra("code", resp.errCode) //errCode： 0 成功   -1 错误   -2 用户取消
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        this.finish()
    }
}
