/*
 * Hosts the VPN for V2RayManager: onCreate registers this service through a soft reference,
 * onStartCommand passes the config extra to startLoop, and the core calls start and stop through
 * VpnHost to open and close the interface.
 */
package com.dravonia.shuttle.proxy.service

import android.app.Service
import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import app.vpn.V2RayManager
import app.vpn.VpnHost
import com.dravonia.shuttle.proxy.R
import vpn.VpnStatus
import java.lang.ref.SoftReference
import java.net.InetAddress

/** The VPN service that V2RayManager.startVpn starts; the core runs through it. */
class V2RayVpnService : VpnService(), VpnHost {
    private var vpnInterface: ParcelFileDescriptor? = null

    override fun onCreate() {
        super.onCreate()
        V2RayManager.bindService(SoftReference(this))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as on a sticky restart, gives an empty config string.
        V2RayManager.startLoop(intent?.getStringExtra("connect_config") ?: "")
        return START_STICKY
    }

    /** Called by the core once it has its config: brings the VPN interface up. */
    override fun start() {
        vpnInterface = Builder()
            .setSession(getString(R.string.app_name))
            .setMtu(1500)
            .addAddress(InetAddress.getByAddress(byteArrayOf(10, 10, 14, 1)), 24)
            .addRoute(InetAddress.getByAddress(ByteArray(4)), 0)
            .establish()
        VpnStatus.updateState(2, "connected")
    }

    override fun stop() {
        V2RayManager.stopVpn()
        vpnInterface?.close()
        // Cleared so that a repeated stop skips the close.
        vpnInterface = null
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        VpnStatus.updateState(4, "stopped")
    }

    override fun protect(fd: Int): Boolean = super.protect(fd)

    override fun getService(): Service = this
}
