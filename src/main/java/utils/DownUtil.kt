/*
 * Holds a file name, a source address and a notification icon, all set through chained setters.
 * download() then streams the address into that file on a new thread. Progress goes into one
 * notification with a fixed id, so each notify replaces the last. On success the installer opens
 * on the main thread through VpnApp.applicationHandler; on an IOException the notification shows
 * the failure text instead.
 */
package utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import com.dravonia.shuttle.proxy.VpnApp
import java.io.File
import java.io.IOException
import java.net.URL
import kotlin.concurrent.thread

/**
 * Downloads the app's new package into its files, shows the download in a notification and opens
 * the installer on the package when it is complete.
 */
class DownUtil private constructor(private val context: Context) {
    private var apkName = "update.apk"
    /**
     * Empty until set. An empty or malformed address fails inside the thread as an IOException and
     * ends in the failure notification.
     */
    private var apkUrl = ""
    private var icon = 0

    fun setApkName(apkName: String) = apply { this.apkName = apkName }

    fun setApkUrl(apkUrl: String) = apply { this.apkUrl = apkUrl }

    fun setIcon(icon: Int) = apply { this.icon = icon }

    fun download() {
        val manager = context.getSystemService(NotificationManager::class.java)
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, "下载", NotificationManager.IMPORTANCE_LOW)
        )
        val builder = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(icon)
            .setContentTitle(apkName)
            .setOnlyAlertOnce(true)
            .setProgress(100, 0, false)
        manager.notify(NOTIFICATION_ID, builder.build())
        // An earlier file with the same name is overwritten, because the output stream truncates
        // it.
        val file = File(context.filesDir, apkName)
        thread {
            try {
                val connection = URL(apkUrl).openConnection()
                // -1 when the server sends no length; the percentage then stays 0 until the
                // download ends.
                val total = connection.contentLength
                connection.getInputStream().use { input ->
                    file.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0
                        var shown = 0
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            // The notification is updated only when the percentage changes
                            val percent = if (total > 0) (done.toLong() * 100 / total).toInt() else 0
                            if (percent > shown) {
                                shown = percent
                                manager.notify(NOTIFICATION_ID, builder.setProgress(100, percent, false).build())
                            }
                        }
                    }
                }
                manager.notify(NOTIFICATION_ID, builder.setProgress(0, 0, false).setContentText("下载完成").build())
                VpnApp.applicationHandler.post { install(file) }
            } catch (e: IOException) {
                manager.notify(NOTIFICATION_ID, builder.setProgress(0, 0, false).setContentText("下载失败").build())
            }
        }
    }

    private fun install(file: File) {
        // The file reaches the installer as a content URI from the FileProvider under this
        // authority, with read permission granted.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    companion object {
        private const val CHANNEL = "download"
        private const val NOTIFICATION_ID = 2

        /**
         * Each call makes a new instance on the application context, so the download thread never
         * holds an activity.
         */
        fun getInstance(context: Context) = DownUtil(context.applicationContext)
    }
}
