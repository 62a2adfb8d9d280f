/*
 * Builds a form body from the caller's params plus the stored token and the app version. It posts
 * the body on a new thread to the server address plus the code's endpoint. The raw reply goes to
 * report() through VpnApp.applicationHandler, and report() picks a callback method from the
 * reply's JSON code field.
 */
package network

import com.dravonia.shuttle.proxy.VpnApp
import org.json.JSONException
import org.json.JSONObject
import utils.PrefsHelper
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * Posts params to the endpoint that requestCode names, off the main thread, and reports the reply
 * on the main thread: onSuccess with the whole reply when its code is SUCCESS, else onFailure with
 * its message, or with a network error's.
 */
class HttpRequest(
    private val requestCode: Int,
    private val callback: ApiCallback,
    private val params: List<RequestParam>?
) {
    fun execute() {
        // Copying into a new list means the token and version added below never change the
        // caller's list.
        val all = ArrayList(params ?: listOf(
            // A caller that passes none is answered for the stored account
            RequestParam("username", PrefsHelper.getString("key.username", "")),
            RequestParam("password", PrefsHelper.getString("key.password", ""))
        ))
        val token = PrefsHelper.getString("key.userid", "")
        // A token the caller already passes is kept; an empty or missing stored token adds none.
        if (!token.isNullOrEmpty() && all.none { it.name == "token" }) {
            all.add(RequestParam("token", token))
        }
        all.add(RequestParam("version", AppConfig.packageInfo()?.versionName))
        // Only values are encoded. For example, params line_id=1 with token abc and version 1.0.0
        // give line_id=1&token=abc&version=1.0.0, and a null value is sent as name=.
        val body = all.joinToString("&") {
            it.name + "=" + URLEncoder.encode(it.value?.toString() ?: "", "UTF-8")
        }
        val url = AppConfig.apiUrl() + ENDPOINTS[requestCode]
        thread {
            val reply = try {
                post(url, body)
            } catch (e: IOException) {
                // Timeouts and refused connections end here and become the network-failure message
                // in report().
                null
            }
            VpnApp.applicationHandler.post { report(reply) }
        }
    }

    private fun post(url: String, body: String): String {
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            connection.connectTimeout = 10_000
            connection.readTimeout = 15_000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
            connection.outputStream.use { it.write(body.toByteArray()) }
            // Replies with an error status are still read, from the error stream, so the server's
            // own code and message reach report().
            val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
            return stream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    private fun report(reply: String?) {
        if (reply == null) {
            callback.onFailure(requestCode, "网络连接失败")
            return
        }
        val envelope = try {
            JSONObject(reply)
        } catch (e: JSONException) {
            callback.onFailure(requestCode, "数据解析失败")
            return
        }
        // A missing code reads as 0 and goes to onFailure.
        if (envelope.optInt("code") == SUCCESS) {
            callback.onSuccess(requestCode, reply)
        } else {
            callback.onFailure(requestCode, envelope.optString("message"))
        }
    }

    companion object {
        const val SUCCESS = 200

        /**
         * Endpoint paths by request code; 1010 and 1013 share one path.
         */
        val ENDPOINTS = mapOf(
            -2 to "urls",
            1001 to "login",
            1002 to "register",
            1003 to "lines",
            1005 to "update",
            1006 to "bind",
            1007 to "packages",
            1008 to "order/create",
            1009 to "order/result",
            1010 to "user",
            1011 to "pay_types",
            1012 to "connect",
            1013 to "user"
        )
    }
}
