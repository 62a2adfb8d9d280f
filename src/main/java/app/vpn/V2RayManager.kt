/*
 * Runs one libv2ray core for an Android VPN service, and manages that service's foreground
 * notification and broadcast receiver. A host registers through bindService. That must happen
 * before startLoop or stopVpn, since each reads the host from serviceRef and returns early without
 * one. startVpn starts V2RayVpnService with the config string as the "connect_config" extra;
 * startLoop takes that same string, registers the receiver, hands config and "ip:port" to the
 * core, runs it, and shows the notification once the core reports running. The core calls back
 * through V2RayCallback for setup, shutdown and socket protection, and the notification's Stop
 * action reaches ConnectionReceiver.
 */
package app.vpn

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Build
import android.util.Base64
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.dravonia.shuttle.proxy.MainActivity
import com.dravonia.shuttle.proxy.R
import com.dravonia.shuttle.proxy.service.V2RayVpnService
import go.Seq
import java.lang.ref.SoftReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import libv2ray.Libv2ray
import libv2ray.V2RayPoint
import libv2ray.V2RayVPNServiceSupportsSet
import org.json.JSONObject

object V2RayManager {

    /**
     * A soft reference lets the host be collected under memory pressure; once get() yields null,
     * each method here acts as if no host is bound. Only bindService sets it.
     */
    var serviceRef: SoftReference<VpnHost>? = null
        private set

    /**
     * A single core shared by the whole process, created with a V2RayCallback when this object is
     * first used; its isRunning flag gates startVpn, startLoop's notification and stopVpn.
     */
    val point: V2RayPoint = Libv2ray.newV2RayPoint(V2RayCallback(), true)

    /**
     * This one instance is registered in startLoop and unregistered in stopVpn, so those calls
     * must pair up.
     */
    val receiver = ConnectionReceiver()

    class ConnectionReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts that arrive after the host is gone are dropped; screen-on, screen-off and
            // user-present broadcasts carry no "key", so getIntExtra falls back to 0 and nothing
            // happens.
            val service = serviceRef?.get()?: return
            // Key 4 is sent by the notification's stop action
            val key = intent?.getIntExtra("key", 0)
            if (key != null && key == 4) {
                service.stop()
            }
        }
    }

    /**
     * Prefers the app-specific external "assets" directory and falls back to the private internal
     * one when getExternalFilesDir returns null; a null context gives an empty path.
     */
    private fun getAssetsPath(context: Context?): String {
        return if (context == null) {
            ""
        } else context.getExternalFilesDir("assets")?.absolutePath
                ?: context.getDir("assets", 0).absolutePath
    }

    // The literal zero-padded to 32 bytes, URL-safe Base64 without padding
    private fun getDeviceIdHash(): String {
        val id = "android_id".toByteArray()
        val size = 32
        val bs = ByteArray(size)
        id.copyInto(bs, 0, 0, id.size.coerceAtMost(size))
        // 32 bytes encode to 43 characters once padding is dropped.
        return Base64.encodeToString(bs, Base64.NO_PADDING or Base64.URL_SAFE)
    }

    /**
     * Entry points the core calls; onEmitStatus and prepare just report 0, the others forward to
     * the bound host.
     */
    class V2RayCallback : V2RayVPNServiceSupportsSet {
        override fun onEmitStatus(l: Long, s: String?): Long {
            return 0
        }

        override fun prepare(): Long {
            return 0
        }

        override fun protect(l: Long): Boolean {
            // Passes the descriptor, narrowed to Int, to the host; with no host bound it reports
            // true.
            return serviceRef?.get()?.protect(l.toInt()) ?: true
        }

        /**
         * The string argument is ignored; the result is 0 when the host starts, and -1 when start
         * throws or no host is bound.
         */
        override fun setup(s: String): Long {
            return serviceRef?.get()?.let {
                try {
                    it.start()
                    0L
                } catch (e: Exception) {
                    Log.d("-----", e.toString())
                    -1L
                }
            } ?: -1L
        }

        /**
         * Same shape as setup but for stopping; an exception here is turned into -1 without being
         * logged.
         */
        override fun shutdown(): Long {
            return serviceRef?.get()?.let {
                try {
                    it.stop()
                    0L
                } catch (e: Exception) {
                    -1L
                }
            } ?: -1L
        }
    }

    /**
     * Gives gomobile's Seq the application context, then initialises the core environment with the
     * assets path and the device-id value.
     */
    fun bindService(service: SoftReference<VpnHost>?) {
        this.serviceRef = service
        Seq.setContext(serviceRef?.get()?.getService()?.applicationContext)
        Libv2ray.initV2Env(getAssetsPath(serviceRef?.get()?.getService()),
            getDeviceIdHash()
        )
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun ensureNotificationChannel(): String {
        // Returns an empty channel id when no host service is bound.
        val service = serviceRef?.get()?.getService() ?: return ""
        val channel = NotificationChannel(
                "VPN_CHANNEL", "VPN_NAME", NotificationManager.IMPORTANCE_HIGH
        )
        channel.lightColor = Color.DKGRAY
        channel.importance = 0
        channel.lockscreenVisibility = 0

        val notificationManager = service.getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)
        return "VPN_CHANNEL"
    }

    /**
     * Holds the builder from the latest startForegroundNotification call.
     */
    private var notificationBuilder: NotificationCompat.Builder? = null

    private fun startForegroundNotification() {
        val service = serviceRef?.get()?.getService()?: return
        // Tapping the notification opens MainActivity; request codes 0 here and 1 below keep the
        // two PendingIntents distinct.
        val pendingIntent: PendingIntent = PendingIntent
                .getActivity(service, 0, Intent(service, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        // Action and package match the filter that startLoop registers, and key 4 is the value
        // onReceive checks for.
        val intent = Intent("com.dravonia.shuttle.proxy.action.service")
        intent.`package` = "com.dravonia.shuttle.proxy"
        intent.putExtra("key", 4)
        val actionPendingIntent = PendingIntent.getBroadcast(service, 1, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        val channelId = ensureNotificationChannel()
        notificationBuilder = NotificationCompat.Builder(service, channelId)
                .setSmallIcon(R.mipmap.circle_connected)
                .setContentTitle("connected")
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setOngoing(true)
                .setShowWhen(false)
                .setOnlyAlertOnce(true)
                .setContentIntent(pendingIntent)
                .addAction(R.mipmap.circle_connected, "Stop", actionPendingIntent)
        // Notification id 1 moves the host service to the foreground; a later call with the same
        // id replaces the earlier notification.
        service.startForeground(1, notificationBuilder?.build())

    }

    fun startLoop(connect_config: String) {
        val service = serviceRef?.get()?.getService()?: return
        // A registration failure is only logged, so the core still starts.
        try {
            val filter = IntentFilter("com.dravonia.shuttle.proxy.action.service").apply {
                addAction(Intent.ACTION_SCREEN_ON)
                addAction(Intent.ACTION_SCREEN_OFF)
                addAction(Intent.ACTION_USER_PRESENT)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
            } else {
                // androidx.core 1.6 has no registerReceiver with flags; its later versions keep a
                // receiver unexported below API 33 with this signature permission
                service.registerReceiver(receiver, filter, service.packageName + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null)
            }
        } catch (e: Exception) {
            Log.d("=====", e.toString())
        }

        JSONObject(connect_config).getString("config")?.also { config ->
            JSONObject(connect_config).getString("server_ip").also { serverIp ->
                JSONObject(connect_config).getString("server_port").also { serverPort ->
                    (serverIp + ":" + serverPort).also { serverInfo ->
                        try {
                            point.run {
                                configureFileContent = config
                                domainName = serverInfo
                                try {
                                    // A runLoop failure is only logged; isRunning then decides
                                    // whether the notification is shown.
                                    runLoop(false)
                                } catch (e: Exception) {
                                    Log.d("NEJUMPER", e.toString())
                                }
                                if (isRunning) {
                                    println("xray is running")
                                    startForegroundNotification()
                                } else {
                                    println("xray running failed")
                                }
                            }

                        } catch (e: Exception) {
                            Log.d("========>>>", e.toString())
                        } }
                }
            }
        }
    }

    fun startVpn(context: Context, connect_config: String) {
        // Makes a second call a no-op while the core runs; startForegroundService needs API 26.
        if (point.isRunning) {
            return
        }
        val startIntent = Intent(context.applicationContext, V2RayVpnService::class.java)
        startIntent.putExtra("connect_config", connect_config)
        context.startForegroundService(startIntent)
    }

    fun stopVpn() {

        val service = serviceRef?.get()?.getService()?: return

       if (point.isRunning) {
           // stopLoop runs on a background coroutine, and the receiver is unregistered right after
           // launch without waiting for the core to stop.
           CoroutineScope(Dispatchers.Default).launch {
               try {
                   point.stopLoop()
               } catch (e: Exception) {
                   Log.d("=====", e.toString())
               }
           }
       }
       try {
           // Throws if the receiver is not registered, for instance when stopVpn runs twice; the
           // catch logs it.
           service.unregisterReceiver(receiver)
       } catch (e: Exception) {
            Log.d("=====", e.toString())
        }
   }
}
