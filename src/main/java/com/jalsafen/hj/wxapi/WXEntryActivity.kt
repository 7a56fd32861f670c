package com.jalsafen.hj.wxapi

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * The WeChat SDK delivers login answers to an activity with this name in a wxapi package. It
 * handles its intent as WXPayEntryActivity does and broadcasts the auth code.
 */
class WXEntryActivity : WXPayEntryActivity() {

    override fun onResp(resp: BaseResp) {
        if (resp is SendAuth.Resp) {
            val intent = Intent("action_wei_xin_auth")
            intent.putExtra("code", resp.code)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
        super.onResp(resp)
    }
}
