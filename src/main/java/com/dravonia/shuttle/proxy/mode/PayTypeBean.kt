/*
 * A mutable pay-type entry; every field has a default, so it can be created blank and filled in
 * later.
 */
package com.dravonia.shuttle.proxy.mode

data class PayTypeBean(
    var id:String="",//充值类型id
    var logo:String="",//充值类型图片
    var callType:String="",
    var title:String=""
)
