/*
 * Holds an order response; its data gives currency, amount, order number and user.
 */
package com.dravonia.shuttle.proxy.mode

data class PayssionModel(
    val code: Int,
    val `data`: Data,
    val duration: Double,
    val message: String
) {
    /**
     * The param field is an untyped List<Any>, so its elements must be cast before use.
     */
    data class Data(
        val currency: String,
        val money: String,
        val order_no: String,
        val `package`: String,
        val param: List<Any>,
        val username: String
    )
}
