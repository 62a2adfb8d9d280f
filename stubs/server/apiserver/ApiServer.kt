// Stand-in for the app's API server, which can't be had here. It answers the requests that
// network.HttpRequest sends, on the JDK's built-in HTTP server: accounts, tokens, orders and VIP time
// live in memory; lines, packages and pay types come from the JSON files beside it. Only markPaid,
// which a test calls itself, marks an order paid.
package apiserver

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

class ApiServer(
    val port: Int,
    /** A version newer than the app's makes the update check offer it. */
    private val latestVersion: String? = null,
    private val forceUpdate: Boolean = false
) {
    class Account(val id: Int, var username: String, var password: String) {
        val token: String = UUID.randomUUID().toString()
        val uuid: String = UUID.randomUUID().toString()
        var vipUntil = 0L
    }

    class Order(val orderNo: String, val account: Account, val pack: JsonObject, var paid: Boolean = false)

    private class Refused(val code: Int, message: String) : Exception(message)

    private val accounts = ConcurrentHashMap<String, Account>()
    private val orders = ConcurrentHashMap<String, Order>()
    private val nextId = AtomicInteger(1000)
    private val lines = data("lines.json")
    private val packages = data("packages.json")
    private val payTypes = data("pay_types.json")
    private var server: HttpServer? = null

    val baseUrl get() = "http://localhost:$port/"

    fun start(): ApiServer {
        server = HttpServer.create(InetSocketAddress("localhost", port), 0).apply {
            createContext("/") { handle(it) }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
    }

    fun account(username: String): Account? = accounts[username]

    /** Makes an account, as registering does. */
    fun register(username: String, password: String): Account {
        if (accounts.containsKey(username)) throw Refused(400, "账号已存在")
        return Account(nextId.incrementAndGet(), username, password).also { accounts[username] = it }
    }

    /** Marks an order paid, as the payment provider's notice would; the buyer's VIP grows by its days. */
    fun markPaid(orderNo: String) {
        val order = orders.getValue(orderNo)
        if (order.paid) return
        order.paid = true
        val now = now()
        order.account.vipUntil = maxOf(now, order.account.vipUntil) + order.pack.get("days").asLong * 86_400
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (status, type, body) = try {
            when {
                path.startsWith("/api/") -> Triple(200, "application/json", api(path.removePrefix("/api/"), params(exchange)))
                // The download answers with a short text naming the version, not an installable
                // package, even though the content type says APK.
                path == "/download/app.apk" -> Triple(200, "application/vnd.android.package-archive", "package $latestVersion")
                // Page and pay routes return only a heading with the last path segment, so opening
                // a pay page here takes no payment.
                path.startsWith("/page/") || path.startsWith("/pay/") -> Triple(200, "text/html", "<html><body><h1>${path.substringAfterLast('/')}</h1></body></html>")
                else -> Triple(404, "text/plain", "not found")
            }
        } catch (e: Exception) {
            Triple(500, "text/plain", e.toString())
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun params(exchange: HttpExchange): Map<String, String> {
        val form = exchange.requestBody.bufferedReader().readText() + "&" + (exchange.requestURI.rawQuery ?: "")
        return form.split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }
    }

    private fun api(endpoint: String, params: Map<String, String>): String {
        val reply = JsonObject()
        try {
            reply.add("data", answer(endpoint, params))
            reply.addProperty("code", 200)
            reply.addProperty("message", "success")
        } catch (e: Refused) {
            reply.addProperty("code", e.code)
            reply.addProperty("message", e.message)
        }
        return reply.toString()
    }

    private fun answer(endpoint: String, params: Map<String, String>): JsonElement = when (endpoint) {
        "urls" -> JsonObject().apply {
            for (name in listOf("privacy", "terms", "share", "pay_record", "customer")) addProperty(name, baseUrl + "page/" + name)
        }
        "login" -> user(
            if (!params["username"].isNullOrEmpty()) {
                val account = accounts[params["username"]]
                if (account == null || account.password != params["password"]) throw Refused(400, "账号或密码错误")
                account
            } else {
                signedIn(params)
            }
        )
        "register" -> {
            val username = params["username"].orEmpty()
            val password = params["password"].orEmpty()
            if (username.isEmpty() || password.isEmpty()) throw Refused(400, "请输入账号和密码")
            user(register(username, password))
        }
        "bind" -> {
            val account = signedIn(params)
            val username = params["username"].orEmpty()
            if (username.isEmpty() || params["password"].isNullOrEmpty()) throw Refused(400, "请输入账号和密码")
            if (accounts[username].let { it != null && it !== account }) throw Refused(400, "账号已存在")
            accounts.remove(account.username)
            account.username = username
            account.password = params.getValue("password")
            accounts[username] = account
            user(account)
        }
        "user" -> user(signedIn(params))
        "lines" -> JsonArray().apply {
            for (line in lines) add(JsonObject().apply {
                for (key in listOf("id", "title", "is_free", "ping")) add(key, line.asJsonObject.get(key))
            })
        }
        "connect" -> connect(signedIn(params), params["line_id"])
        "update" -> JsonObject().apply {
            val newer = latestVersion != null && compareVersions(latestVersion, params["version"].orEmpty()) > 0
            addProperty("up", if (newer) 1 else 0)
            if (newer) {
                addProperty("force", if (forceUpdate) 1 else 0)
                addProperty("summary", "新版本 $latestVersion 已发布")
                addProperty("down_load_url", baseUrl + "download/app.apk")
            }
        }
        "packages" -> packages
        "pay_types" -> JsonObject().apply { add("list_new", payTypes) }
        "order/create" -> createOrder(signedIn(params), params)
        "order/result" -> {
            val order = orders[params["order_no"]] ?: throw Refused(404, "订单不存在")
            if (!order.paid) throw Refused(402, "订单未支付")
            JsonObject().apply { addProperty("order_no", order.orderNo); addProperty("status", "paid") }
        }
        else -> throw Refused(404, "未知请求")
    }

    private fun signedIn(params: Map<String, String>): Account =
        accounts.values.firstOrNull { it.token == params["token"] } ?: throw Refused(401, "登录已失效,请重新登录")

    private fun user(account: Account) = JsonObject().apply {
        val left = maxOf(0L, account.vipUntil - now())
        addProperty("token", account.token)
        addProperty("user", account.id.toString())
        addProperty("username", account.username)
        addProperty("uuid", account.uuid)
        addProperty("vip_time", if (left > 0) "VIP到期: " + SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(account.vipUntil * 1000)) else "VIP未开通")
        addProperty("left_time", left.toString())
        addProperty("usertype", if (left > 0) 1 else 0)
        addProperty("need_bind", 0)
    }

    private fun connect(account: Account, lineId: String?): JsonObject {
        val line = byId(lines, lineId)
            ?: throw Refused(404, "线路不存在")
        if (line.get("is_free").asInt != 1 && account.vipUntil <= now()) {
            return JsonObject().apply {
                addProperty("type", 1)
                addProperty("title", "VIP线路")
                addProperty("content", "该线路仅限VIP使用,@@领取体验时长@@或选择免费线路")
                addProperty("confirm_button", "领取")
            }
        }
        return JsonObject().apply {
            addProperty("config", line.get("config").toString())
            add("server_ip", line.get("server_ip"))
            add("server_port", line.get("server_port"))
        }
    }

    private fun createOrder(account: Account, params: Map<String, String>): JsonObject {
        val pack = byId(packages, params["package_id"])
            ?: throw Refused(404, "套餐不存在")
        val payType = byId(payTypes, params["pay_type_id"])
            ?: throw Refused(404, "支付方式不存在")
        val order = Order("SO" + System.currentTimeMillis() + nextId.incrementAndGet(), account, pack)
        orders[order.orderNo] = order
        val callType = payType.get("call_type").asString
        val param = JsonObject()
        when (callType) {
            "webview" -> param.addProperty("url", baseUrl + "pay/" + order.orderNo)
            "wechatpay" -> param.add("param", JsonObject().apply {
                addProperty("appId", "wxshuttle0000001")
                addProperty("partnerId", "1900000109")
                addProperty("prepayId", "wx" + order.orderNo)
                addProperty("packageValue", "Sign=WXPay")
                addProperty("nonceStr", UUID.randomUUID().toString().replace("-", ""))
                addProperty("timeStamp", now().toString())
                addProperty("sign", md5(entrySet().joinToString("&") { it.key + "=" + it.value.asString }))
            })
            "alipay" -> param.addProperty("param", "app_id=2021000000000001&method=alipay.trade.app.pay&biz_content=" +
                "{\"out_trade_no\":\"${order.orderNo}\",\"total_amount\":\"${pack.get("money").asString}\"}")
        }
        return JsonObject().apply {
            addProperty("order_no", order.orderNo)
            add("package", pack.get("name"))
            add("money", pack.get("money"))
            addProperty("currency", "USD")
            addProperty("username", account.username)
            addProperty("call_type", callType)
            add("param", param)
        }
    }

    private fun byId(items: JsonArray, id: String?): JsonObject? =
        items.map { it.asJsonObject }.firstOrNull { it.get("id").asString == id }

    private fun now() = System.currentTimeMillis() / 1000

    private fun md5(text: String) =
        MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun data(name: String): JsonArray =
        JsonParser.parseString(javaClass.getResource(name)!!.readText()).asJsonArray

    companion object {
        fun compareVersions(a: String, b: String): Int {
            val x = a.split(".").map { it.toIntOrNull() ?: 0 }
            val y = b.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(x.size, y.size)) {
                val d = x.getOrElse(i) { 0 } - y.getOrElse(i) { 0 }
                if (d != 0) return d
            }
            return 0
        }
    }
}
