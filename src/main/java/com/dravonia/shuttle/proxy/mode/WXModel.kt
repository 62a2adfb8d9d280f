/*
 * Holds an order response whose data wraps the values for a client payment call at
 * data.param.param.
 */
package com.dravonia.shuttle.proxy.mode

data class WXModel(
    val code: Int,
    val `data`: Data,
    val duration: Double,
    val message: String
) {
    data class Data(
        val currency: String,
        val money: String,
        val order_no: String,
        val `package`: String,
        val param: Param,
        val username: String
    ) {
        /**
         * Adds one wrapper level between the order data and the payment values.
         */
        data class Param(
            val param: PayParam
        ) {
            /**
             * Every value is a String, including the timestamp; the hand-written toString lists
             * all seven fields, sign included.
             */
            data class PayParam(
                val appId: String,
                val nonceStr: String,
                val packageValue: String,
                val partnerId: String,
                val prepayId: String,
                val sign: String,
                val timeStamp: String
            ) {
                // Printed under the name Param
                override fun toString(): String =
                    "Param(appId=" + appId + ", nonceStr=" + nonceStr + ", packageValue=" + packageValue +
                        ", partnerId=" + partnerId + ", prepayId=" + prepayId + ", sign=" + sign +
                        ", timeStamp=" + timeStamp + ")"
            }
        }
    }
}
