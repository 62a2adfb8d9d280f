/*
 * Holds a pay response with a status code, message and duration, whose data carries only a list of
 * strings.
 */
package com.dravonia.shuttle.proxy.mode

data class PayModel(
    val code: Int,
    val `data`: Data,
    val duration: Double,
    val message: String
) {
    data class Data(
        val list: List<String>
    )
}
