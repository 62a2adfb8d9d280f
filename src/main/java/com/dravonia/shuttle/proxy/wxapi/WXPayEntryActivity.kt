/*
 * Hands the launching intent to WechatPayHelper, then finishes at once so this activity does not
 * stay on screen.
 */
package com.dravonia.shuttle.proxy.wxapi

import android.app.Activity
import android.os.Bundle
import wxpay.WechatPayHelper

/** Where WeChat returns a payment's answer; it goes on to WechatPayHelper. */
class WXPayEntryActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WechatPayHelper.getInstance(this).handleIntent(intent)
        finish()
    }
}
