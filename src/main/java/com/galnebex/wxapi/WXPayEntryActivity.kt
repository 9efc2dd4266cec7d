package com.galnebex.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.galnebex.base.BaseEvent
import com.galnebex.module.EventBus
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付结果页: the WeChat SDK returns a payment's result here. The result code (0 success,
 * -1 failure, -2 cancelled) goes on as event 114, which the paying screen handles, and this
 * screen closes.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    private var wxApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        handle(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handle(intent)
    }

    // An intent that carries no WeChat result leaves nothing to hand on.
    private fun handle(intent: Intent) {
        if (wxApi?.handleIntent(intent, this) != true) {
            finish()
        }
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.post(BaseEvent(114, resp.errCode))
        }
        finish()
    }
}
