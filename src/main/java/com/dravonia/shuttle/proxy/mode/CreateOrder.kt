/*
 * Nested value types for an order result: a code and message wrap the order's number, money,
 * currency, package, username and a param/url pair.
 */
package com.dravonia.shuttle.proxy.mode

data class CreateOrder(
    val code: Int,
    val `data`: Data,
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
        data class Param(
            val param: String,
            val url: String
        )
    }
}
