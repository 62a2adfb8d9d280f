/*
 * A code and message wrap a list of entries; selector is the only mutable field, defaulting to
 * false.
 */
package com.dravonia.shuttle.proxy.mode

data class PayMode(
    val code: Int,
    val `data`: List<Data>,
    val message: String
) {
    data class Data(
        val id: String,
        val money: String,
        val name: String,
        val package_id: String,
        var selector:Boolean = false
    )
}
