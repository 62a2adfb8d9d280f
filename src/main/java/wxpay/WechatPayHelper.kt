/*
 * Keeps one helper on the application context. pay() stores the order and callback, registers a
 * new API object for the payment's app id and sends the request. handleIntent() passes WeChat's
 * answer to onResp(), which calls back only for a successful pay answer.
 */
package wxpay

import android.content.Context
import android.content.Intent
import com.dravonia.shuttle.proxy.mode.WXModel
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * Sends a payment to WeChat and reports the order back once WeChat answers that it is paid.
 * Without WeChat nothing answers: the order stays unpaid.
 */
class WechatPayHelper private constructor(private val context: Context) : IWXAPIEventHandler {
    interface PayCallback {
        fun onResult(orderNo: String?)
    }

    private var api: IWXAPI? = null
    /**
     * Only one order can be pending: a second pay() replaces the order and callback of the first.
     */
    private var orderNo: String? = null
    private var callback: PayCallback? = null

    fun pay(param: WXModel.Data.Param.PayParam, orderNo: String, callback: PayCallback) {
        this.orderNo = orderNo
        this.callback = callback
        val api = WXAPIFactory.createWXAPI(context, param.appId, true)
        this.api = api
        api.registerApp(param.appId)
        val req = PayReq()
        req.appId = param.appId
        req.partnerId = param.partnerId
        req.prepayId = param.prepayId
        req.packageValue = param.packageValue
        req.nonceStr = param.nonceStr
        req.timeStamp = param.timeStamp
        req.sign = param.sign
        api.sendReq(req)
    }

    /** WeChat's answer, as the wxapi entry screen receives it. */
    fun handleIntent(intent: Intent) {
        // Before pay() or after release() there is no API object, so the answer is ignored.
        api?.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq?) {}

    override fun onResp(resp: BaseResp?) {
        // Cancelled or failed payments, and answers of other types, call nothing.
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            callback?.onResult(orderNo)
        }
    }

    companion object {
        private var instance: WechatPayHelper? = null

        fun getInstance(context: Context): WechatPayHelper =
            instance ?: WechatPayHelper(context.applicationContext).also { instance = it }

        /**
         * Detaches the API and drops the helper; the next getInstance() builds a new one with no
         * order or callback.
         */
        fun release() {
            instance?.api?.detach()
            instance = null
        }
    }
}
