/*
 * Contract a VPN service fulfills so V2RayManager can drive it.
 */
package app.vpn

import android.app.Service

interface VpnHost {
    fun start()
    fun stop()
    fun protect(fd: Int): Boolean
    fun getService(): Service?
}
