// Billing stand-in for Alipay's SDK, which no registry serves: every payment answers unpaid
// (resultStatus 6001, cancelled) unless a test's own call sets another answer.
package com.alipay.sdk.app

import android.app.Activity

class PayTask(private val activity: Activity) {
    /**
     * Ignores orderInfo and showLoading and starts no payment, unlike Alipay's PayTask.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
        mapOf("resultStatus" to resultStatus, "result" to "", "memo" to "")

    companion object {
        var resultStatus = "6001"
    }
}
