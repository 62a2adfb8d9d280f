/*
 * Mutable data holder for one route entry and its list of addresses; IpModel is an inner class, so
 * each address needs an enclosing XianLu instance.
 */
package com.dravonia.shuttle.proxy.mode

import java.util.ArrayList

class XianLu {

    var id: String? = null
    var title: String? = null
    var is_free = 0
    var usable = 0
    var isEnabled = false
    var ip_list: ArrayList<IpModel>? = null
    var netType = -1f
    var ping = 15
    var selector = false

    inner class IpModel {
        var ip: String? = null
        var port = 0
        var canuse = 0
    }

}
