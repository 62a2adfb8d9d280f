/*
 * Runs the main screen of a proxy client. It lets the user pick a line, ask the server for that
 * line's config, get VPN permission, and start or stop the proxy, while showing the account and a
 * VIP countdown. vpnLauncher carries both the system VPN-permission screen and LineActivity, and
 * the result code tells them apart. The stored boolean "key.vpnstate" is what the connect button,
 * mode switch and launcher read to decide between connecting and disconnecting. The countdown is
 * rebuilt from "key.expire.time" whenever user data is stored. Server failures, access-denied
 * messages, and a timer that runs out each end in onStateChanged(3).
 */
package com.dravonia.shuttle.proxy

import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Color
import android.net.VpnService
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import app.vpn.V2RayManager
import com.dravonia.shuttle.proxy.base.BaseConnect
import com.dravonia.shuttle.proxy.databinding.ActivityMainBinding
import network.ApiCallback
import network.AppConfig
import network.HttpRequest
import network.RequestParam
import utils.AppUtils
import utils.CacheManager
import utils.LineRepository
import utils.PrefsHelper
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable

/**
 * Button text and icons follow three states in onStateChanged: 1 is connected, 2 is connecting and
 * 3 is idle. The fields connected, progress, dotProgress, connectDialog and loadingDialog come
 * from BaseConnect.
 */
class MainActivity : BaseConnect() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Holds at most one live timer. startCountdown cancels the old one before it assigns a new
     * one, and onDestroy cancels the current one.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Time of the last session refresh. It stays 0 until onCreate sets it, so onResume does not
     * refresh before the screen has been created.
     */
    private var lastActiveTime = 0L
    /**
     * Set only just before the VPN-permission intent is launched. A RESULT_CANCELED can then be
     * told apart as a refusal of that permission rather than a plain back press from LineActivity.
     * It is reset after every result.
     */
    private var pendingVpnStart = false
    private val refreshIntervalMs = 60_000L
    /**
     * Server "data" object from the last successful line request, as a string. startVpn needs it,
     * because startProxyService hands it to V2RayManager.
     */
    var configJson: String = ""
    override fun getBindView(): ViewBinding {
        binding = ActivityMainBinding.inflate(layoutInflater)
        return binding
    }

    /**
     * One launcher serves both flows. RESULT_OK can only mean VPN permission was granted. Code
     * 1001 reloads the name and expiry shown on screen. Code 101 refreshes the line title. Code
     * 102 refreshes it too and also disconnects if a connection is up, so the old line is not left
     * running.
     */
    private val vpnLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                startProxyService()
            } else if (result.resultCode == RESULT_CANCELED) {
                if (pendingVpnStart) {
                    showAuthDeniedDialog()
                }
            } else if (result.resultCode == 1001) {
                binding.tvUsername.text = PrefsHelper.getString("key.username", "")
                binding.tvUsertime.text = PrefsHelper.getString("key.expire", "")
            } else if (result.resultCode == 101) {
                updateLineTitle()
            } else if (result.resultCode == 102) {
                updateLineTitle()
                if (PrefsHelper.getBoolean("key.vpnstate", false)) {
                    stopProxyService()
                }
            }
            pendingVpnStart = false
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each launch starts out marked as disconnected, whatever was stored before, so the first
        // tap on the connect button always tries to connect.
        PrefsHelper.putBoolean("key.vpnstate", false)
        binding.tvUsername.text = PrefsHelper.getString("key.username", "")
        binding.tvUsertime.text = PrefsHelper.getString("key.expire", "")
        binding.chongzhijilu.setOnClickListener { onRechargeRecordClick() }
        binding.rlKefu.setOnClickListener { onServiceClick() }
        binding.tvLeft4.setOnClickListener { onLogoutClick() }
        binding.drawerLayout.fitsSystemWindows = true
        binding.drawerLayout.clipToPadding = false
        binding.ivMenu.setOnClickListener { onMenuClick() }
        binding.tvLeft.setOnClickListener { onPayListClick() }
        binding.tvLeft1.setOnClickListener { onClearCacheClick() }
        binding.tvLeft2.setOnClickListener { onAboutClick() }
        binding.tvLeft3.setOnClickListener { onAgreementClick() }
        binding.tvLeftshare.setOnClickListener { onShareClick() }
        binding.buttonGet.setOnClickListener { onConnectClick() }
        binding.llSelectCity.setOnClickListener { onSelectLineClick() }
        binding.flSw.setOnClickListener { onSwitchModeClick() }
        binding.sbCode.setOnClickListener { onSwitchModeClick() }
        // The default of 1 means the bind prompt shows when no value is stored yet. fetchUserInfo
        // or refreshUserSession later stores the server's need_bind value.
        if (PrefsHelper.getInt("key.need_bind", 1) == 1) {
            connectDialog?.setTitle("绑定账号")
            connectDialog!!.setMessage("当前为绑定账号是否绑定?")
            connectDialog!!.setNegativeButton({ onBindCancel() }, "取消")
            connectDialog!!.setPositiveButton({ onBindConfirm() }, "确定")
            connectDialog!!.show()
        }
        // Copies the geo data files out of the APK once, before any connection can be started.
        copyGeoAssets(assets)
        // The switch shows the stored mode; only a tap on it changes the mode.
        binding.sbCode.setChecked(PrefsHelper.getInt("key.raoxingmdoe", 1) == 2)
        // Shows the stored line title and starts the VIP timer from cached preferences. No network
        // call is made here.
        updateLineTitle()
        updateVipCountdown()
        lastActiveTime = System.currentTimeMillis()
    }

    /**
     * With no stored line id, the user is sent to the line picker instead, and the title is
     * updated when result 101 or 102 comes back. Otherwise the request sends the line id and the
     * current mode (1 or 2). The mode is read from preferences at call time, so a change must be
     * saved before this runs.
     */
    fun connectSelectedLine() {
        val lineId = PrefsHelper.getString("key.xianluid", "")
        if (lineId.isNullOrEmpty()) {
            val intent = Intent(this@MainActivity, LineActivity::class.java)
            vpnLauncher.launch(intent)
            return
        }
        loadingDialog!!.show()
        val raoxingMode = PrefsHelper.getInt("key.raoxingmdoe", 1)
        val params = java.util.ArrayList<RequestParam>()
        params.add(RequestParam("line_id", lineId))
        params.add(RequestParam("mode", raoxingMode))
        HttpRequest(1012, object : ApiCallback {
            override fun onFailure(requestCode: Int, errorMsg: String?) {
                // Any request failure opens the payment list and puts the button back to idle,
                // whatever the error message says.
                AppUtils.startActivity(this@MainActivity, PayListActivity::class.java)
                loadingDialog!!.dismiss()
                onStateChanged(3)
            }

            override fun onSuccess(requestCode: Int, resultString: String?) {
                loadingDialog!!.dismiss()
                val rootJson = JSONObject(resultString)
                val dataJson = rootJson.getJSONObject("data")
                // A "type" key in data means the server sent a message instead of a config. The
                // button is reset, and only type 1 shows a dialog. Any other type value shows
                // nothing.
                if (dataJson.has("type")) {
                    // 显示信息后让按钮可以重新连接
                    onStateChanged(3)
                    val type = dataJson.getInt("type")
                    val title = dataJson.getString("title")
                    val content = dataJson.getString("content")
                    val confirm = dataJson.getString("confirm_button")
                    // 删除 @@
                    val newContent = content.replace("@@", "")
                    // Text between the first and last "@@" is painted red after the markers are
                    // removed. For "ab@@XY@@c", newContent is "abXYc", startIndex is 4 and
                    // endIndex is 6, so the span covers 2..4, which is "XY". With no marker,
                    // startIndex is 1 and endIndex is -1. With one marker, startIndex is endIndex
                    // + 2. Either way no span is set.
                    val spannable = SpannableString(newContent)
                    // 获取第一个 @@ 的位置
                    val startIndex = content.indexOf("@@") + 2
                    // 获取最后一个 @@ 的位置
                    val endIndex = content.lastIndexOf("@@")
                    // 检查索引是否有效
                    if (startIndex < endIndex) {
                        // 使用 ForegroundColorSpan 设置文本颜色
                        spannable.setSpan(
                            ForegroundColorSpan(Color.RED),
                            startIndex - 2,
                            endIndex - 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    when (type) {
                        1 -> {
                            connectDialog!!.setTitle(title)
                            connectDialog!!.setSpannableMessage(spannable)
                            connectDialog!!.setNegativeButton({ onDialogCancel() }, "取消")
                            connectDialog!!.setPositiveButton({ onDialogConfirm() }, confirm)
                            connectDialog!!.show()
                        }
                    }
                } else {
                    // The order matters here. The button shows connecting first, then configJson
                    // is saved before startVpn, because startProxyService reads configJson.
                    showConnecting()
                    val dataObject = rootJson.getJSONObject("data")
                    configJson = dataObject.toString()
                    startVpn()
                }
            }
        }, params).execute();
    }

    /**
     * Works as a toggle on "key.vpnstate". VpnService.prepare returns null when this app already
     * holds VPN permission, and in that case the service starts at once. Otherwise the system
     * dialog is shown, and the service starts from the launcher callback when the result is
     * RESULT_OK.
     */
    fun startVpn() {
        if (PrefsHelper.getBoolean("key.vpnstate", false)) {
            stopProxyService()
        } else {
            val intent = VpnService.prepare(this)
            if (intent == null) {
                startProxyService()
            } else {
                pendingVpnStart = true
                vpnLauncher.launch(intent)
            }
        }
    }

    /**
     * Reached from the confirm button of the server's type-1 dialog. It sends action=receive and
     * shows the loading dialog around the call.
     */
    fun fetchUserInfo() {
        loadingDialog!!.show()
        val params = java.util.ArrayList<RequestParam>()
        params.add(RequestParam("action", "receive"))
        HttpRequest(1013, object : ApiCallback {
            override fun onFailure(requestCode: Int, errorMsg: String?) {
                loadingDialog!!.dismiss()
                if (errorMsg != null) {
                    AppUtils.showToast(this@MainActivity, errorMsg)
                }
            }

            override fun onSuccess(requestCode: Int, resultString: String?) {
                loadingDialog!!.dismiss()
                val jsonObject = JSONObject(resultString) // 将整个JSON字符串转换为JSONObject
                val userid = jsonObject.getJSONObject("data").getString("token") // 从JSONObject中获取token字段的值
                PrefsHelper.putString("key.userid", userid)
                val user = jsonObject.getJSONObject("data").getString("user")
                PrefsHelper.putString("key.user", user)
                val username = jsonObject.getJSONObject("data").getString("username")
                PrefsHelper.putString("key.username", username)
                // The password is written only when the server includes it, so any earlier stored
                // password is kept when it is missing.
                if (jsonObject.getJSONObject("data").has("password"))
                {
                    val password = jsonObject.getJSONObject("data").getString("password")
                    PrefsHelper.putString("key.password", password)
                }
                val uuid = jsonObject.getJSONObject("data").getString("uuid")
                PrefsHelper.putString("key.uuid", uuid)
                val expire = jsonObject.getJSONObject("data").getString("vip_time")
                PrefsHelper.putString("key.expire", expire)
                val lefttime = jsonObject.getJSONObject("data").getString("left_time")
                // left_time is stored as a string of seconds. updateVipCountdown multiplies it by
                // 1000 to get the timer length.
                PrefsHelper.putString("key.expire.time", lefttime)
                val usertype = jsonObject.getJSONObject("data").getInt("usertype")
                PrefsHelper.putInt("key.usertype", usertype)
                val needbind = jsonObject.getJSONObject("data").getInt("need_bind")
                PrefsHelper.putInt("key.need_bind", needbind)
                // Restarts the countdown from the newly stored left_time.
                updateVipCountdown()
            }
        }, params).execute();
    }

    /**
     * Stores the same user fields as fetchUserInfo, but sends no parameters and shows no loading
     * dialog. It runs in the background from onResume and when the timer finishes, so only
     * failures are shown, as a toast.
     */
    private fun refreshUserSession() {
        HttpRequest(1010, object : ApiCallback {
            override fun onFailure(requestCode: Int, errorMsg: String?) {
                if (errorMsg != null) {
                    AppUtils.showToast(this@MainActivity, errorMsg)
                }
            }

            override fun onSuccess(requestCode: Int, resultString: String?) {
                val root = JSONObject(resultString)
                val userid = root.getJSONObject("data").getString("token") // 从JSONObject中获取token字段的值
                PrefsHelper.putString("key.userid", userid)
                val user = root.getJSONObject("data").getString("user")
                PrefsHelper.putString("key.user", user)
                val username = root.getJSONObject("data").getString("username")
                PrefsHelper.putString("key.username", username)
                if (root.getJSONObject("data").has("password"))
                {
                    val password = root.getJSONObject("data").getString("password")
                    PrefsHelper.putString("key.password", password)
                }
                val uuid = root.getJSONObject("data").getString("uuid")
                PrefsHelper.putString("key.uuid", uuid)
                val expire = root.getJSONObject("data").getString("vip_time")
                PrefsHelper.putString("key.expire", expire)
                val lefttime = root.getJSONObject("data").getString("left_time")
                PrefsHelper.putString("key.expire.time", lefttime)
                val usertype = root.getJSONObject("data").getInt("usertype")
                PrefsHelper.putInt("key.usertype", usertype)
                val needbind = root.getJSONObject("data").getInt("need_bind")
                PrefsHelper.putInt("key.need_bind", needbind)
                updateVipCountdown()
            }
        }, null).execute();
    }

    /**
     * Ticks once a second. Cancelling the previous timer first means a second call never leaves
     * two timers writing to tvCountdown.
     */
    fun startCountdown(millisUntilFinished: Long) {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
        countDownTimer = object : CountDownTimer(millisUntilFinished, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // 更新UI显示剩余时间
                val totalSecs = millisUntilFinished / 1000
                // For 3,725,000 ms left, totalSecs is 3725. That gives 0 days, 1 hour (3725/3600),
                // 2 minutes (125/60) and 5 seconds, so the text is "VIP时长:01:02:05". While at
                // least a day remains, the label is hidden instead.
                val days = totalSecs / (24 * 60 * 60)
                val hours = totalSecs % (24 * 60 * 60) / (60 * 60)
                val minutes = totalSecs % (60 * 60) / 60
                val seconds = totalSecs % 60
                if (days > 0) {
                    binding.tvCountdown.visibility=View.INVISIBLE
                } else {
                    binding.tvCountdown.visibility=View.VISIBLE
                    // The prefix "VIP时长:" is 6 characters long. That is why the black span ends at
                    // 6 and the red span starts there.
                    val time = String.format("VIP时长:%02d:%02d:%02d", hours, minutes, seconds)
                    val spannable = SpannableString(time)
                    // 为"VIP时长："部分设置文字颜色为黑色
                    spannable.setSpan(ForegroundColorSpan(Color.BLACK), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    // 为剩余时间部分设置文字颜色为红色
                    spannable.setSpan(ForegroundColorSpan(Color.RED), 6, time.length,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    binding.tvCountdown.text = spannable
                }
            }

            override fun onFinish() {
                // The session is refreshed whenever the timer ends. A connection is cut only when
                // it is up and "key.isfree" is 0 or absent.
                refreshUserSession()
                if (connected && PrefsHelper.getInt("key.isfree", 0) == 0) {
                    connectDialog?.setTitle("系统提示")
                    connectDialog!!.setMessage("您的VIP已到期,请充值或选择免费线路")
                    connectDialog!!.setNegativeButton(null, "取消")
                    connectDialog!!.setPositiveButton({ onVipExpiredConfirm() }, "确定")
                    connectDialog!!.show()
                    stopProxyService()
                }
            }
        }.start()
    }

    /**
     * Starts the proxy with configJson, then moves the UI to state 1 and records "key.vpnstate" as
     * true, so the next tap on the button disconnects.
     */
    fun startProxyService() {
        V2RayManager.startVpn(this,configJson)
        Thread.sleep(300)
        onStateChanged(1)
        connected = true
        PrefsHelper.putBoolean("key.vpnstate", true)
        binding.buttonGet.isClickable = true
    }

    fun stopProxyService() {
        // Stopping is asked for by broadcast to this package, with key 4 and empty content, rather
        // than by a direct call. The UI and "key.vpnstate" are set to disconnected right away,
        // without waiting for any reply.
        sendServiceAction(this@MainActivity, "com.dravonia.shuttle.proxy.action.service", 4, "")
        onStateChanged(3)
        connected = false
        PrefsHelper.putBoolean("key.vpnstate", false)
        binding.buttonGet.isClickable = true
    }

    /**
     * setPackage limits delivery to receivers inside this app. Any exception from building or
     * sending the intent is printed and swallowed, so the caller goes on as if it had been sent.
     */
    fun sendServiceAction(context: Context, action: String, key: Int, content: Serializable) {
        try {
            val intent = Intent()
            intent.action = action
            intent.setPackage("com.dravonia.shuttle.proxy")
            intent.putExtra("key", key)
            intent.putExtra("content", content)
            context.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the external app-specific "assets" directory when it is available. Otherwise it uses
     * the private internal directory from getDir. A null context gives an empty string.
     */
    fun getAssetsDir(context: Context?): String {
        if (context == null) {
            return ""
        }
        val extDir = context.getExternalFilesDir("assets")
        return extDir?.absolutePath ?: context.getDir("assets", Context.MODE_PRIVATE).absolutePath
    }

    /**
     * Only the two listed files are copied, and only when they are not already at the target path,
     * so existing copies are never overwritten. If one copy throws, the loop stops and the rest
     * are not tried on this launch.
     */
    fun copyGeoAssets(assets: AssetManager) {
        val baseDir = getAssetsDir(this)
        val filesToCopy = arrayOf("geoip/geosite.dat","geoip/geoip.dat")
        try {
            // If the APK has no "geoip" asset folder listing, the method returns without copying
            // anything.
            val assetsList = assets.list("geoip") ?: return
            val geoFiles = ArrayList<String>()
            for (file in assetsList.map { "geoip/$it" }) {
                if (filesToCopy.contains(file)) {
                    geoFiles.add(file)
                }
            }
            val missingFiles = ArrayList<String>()
            for (geoFile in geoFiles) {
                val targetFile = File(baseDir, geoFile)
                if (!targetFile.exists()) {
                    missingFiles.add(geoFile)
                }
            }
            for (missingFile in missingFiles) {
                try {
                    val targetFile = File(baseDir, missingFile)
                    targetFile.parentFile?.mkdirs()
                    assets.open(missingFile).use { input ->
                        FileOutputStream(targetFile).use { output -> input.copyTo(output) }
                    }
                } catch (e: Exception) {
                    Log.e("xxx=====>>>","asset copy failed", e)
                    break
                }
            }
        } catch (e: Exception) {
            Log.e("xxx=====>>>", "asset copy failed", e)
        }
    }

    override fun onResume() {
        super.onResume()
        binding.tvUsername.text = PrefsHelper.getString("key.username", "")
        binding.tvUsertime.text = PrefsHelper.getString("key.expire", "")
        // Restores the connected look only when the connection has fully finished (progress 100).
        // A connection still in progress is left to its own UI updates.
        if (connected && progress == 100) {
            binding.buttonGet.setText("已连接")
            binding.ivRight.setImageResource(R.mipmap.icon_connected)
            binding.progressbar.progress = 100
        }
        val now = System.currentTimeMillis()
        // Refreshes at most once per 60 s of resumes. For example, a resume 90 s after the last
        // refresh triggers one and resets the clock, while a resume 30 s later does nothing.
        if (lastActiveTime != 0L && now - lastActiveTime >= refreshIntervalMs) {
            lastActiveTime = System.currentTimeMillis()
            refreshUserSession()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer?.cancel()
    }

    /**
     * States other than 1, 2 and 3 are ignored. State 1 starts the progress animation from
     * progress = 100. State 3 starts the dot animation only when the bar was already full, which
     * means only when leaving a finished connection.
     */
    override fun onStateChanged(state: Int) {
        when (state) {
            2 -> {
                binding.buttonGet.setText("连接中")
                connected = false
                binding.ivRight.setImageResource(R.mipmap.icon_connected)
                PrefsHelper.putInt("mConnectProgress", 0)
            }

            1 -> {
                binding.buttonGet.setText("已连接")
                binding.buttonGet.setBackgroundTintList(
                    ContextCompat.getColorStateList(
                        this,
                        R.color.blue2
                    )
                )
                PrefsHelper.putInt("mConnectProgress", 100)
                binding.ivRight.setImageResource(R.mipmap.icon_connected)
                progress = 100
                scheduleProgress(binding.progressbar, binding.buttonGet)
            }

            3 -> {
                binding.buttonGet.isClickable = true
                binding.buttonGet.setText("点击连接")
                binding.buttonGet.backgroundTintList =
                    ContextCompat.getColorStateList(this, R.color.blue)
                binding.ivRight.setImageResource(R.mipmap.start)
                connected = false
                PrefsHelper.putInt("mConnectProgress", 0)
                if (binding.progressbar.progress == 100) {
                    dotProgress = 100
                    scheduleDots(binding.progressbar, binding.buttonGet)
                }
            }
        }
    }

    /**
     * Flips between mode 1 and mode 2. The switch and "key.accel" are kept in step with the stored
     * mode, with mode 2 meaning checked and accel set to true.
     */
    fun toggleRaoxingMode() {
        val raoxingMode = PrefsHelper.getInt("key.raoxingmdoe", 1)
        if (raoxingMode == 1) {
            binding.sbCode.setChecked(true)
            PrefsHelper.putInt("key.raoxingmdoe", 2)
            PrefsHelper.putBoolean("key.accel",true)
        } else {
            binding.sbCode.setChecked(false)
            PrefsHelper.putInt("key.raoxingmdoe", 1)
            PrefsHelper.putBoolean("key.accel",false)
        }
    }

    /**
     * With a non-empty line list, the title is set from the entry whose id matches exactly, case
     * included. If none matches, the current text stays. An empty or null list shows "选择线路".
     */
    fun updateLineTitle() {
        // 匹配线路
        val xianluid = PrefsHelper.getString("key.xianluid", "")
        val lines = LineRepository.getLines()
        if(lines!=null && lines.size>0) {
            for (xianlu in lines) {
                if (xianlu.id.equals(xianluid, ignoreCase = false)) {
                    binding.tvCountry.text = xianlu.title
                }
            }
        }
        else
        {
            binding.tvCountry.text = "选择线路"
        }
    }

    /**
     * A stored left_time of "0" (the default) or less shows the expired text and starts no timer.
     * Any other value, for example "120", starts a 120,000 ms countdown.
     */
    fun updateVipCountdown() {
        binding.tvUsertime.text = PrefsHelper.getString("key.expire", "")
        val expireTimeStr = PrefsHelper.getString("key.expire.time", "0")
        val expireTime = (expireTimeStr?.toLong() ?: 0L) * 1000
        if (expireTime > 0) {
            startCountdown(expireTime)
        } else {
            binding.tvCountdown.text = "VIP时长:已到期"
        }
    }

    /**
     * Any exception from the drawer is printed and ignored.
     */
    private fun onMenuClick() {
        try {
            if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                binding.drawerLayout.closeDrawer(Gravity.LEFT)
            } else {
                binding.drawerLayout.openDrawer(Gravity.LEFT)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onPayListClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        AppUtils.startActivity(this@MainActivity, PayListActivity::class.java)
    }

    private fun onClearCacheClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        connectDialog?.setTitle("清除缓存")
        connectDialog!!.setMessage("清除用户数据需要重新登录,是否清除?")
        connectDialog!!.setNegativeButton({ onClearCacheCancel() }, "取消")
        connectDialog!!.setPositiveButton({ onClearCacheConfirm() }, "确定")
        connectDialog!!.show()
    }

    private fun onClearCacheCancel() {
        connectDialog!!.dismiss()
    }

    private fun onClearCacheConfirm() {
        connectDialog!!.dismiss()
        // Only the cache is cleared here. The dialog text speaks of logging in again, but no
        // navigation is done.
        CacheManager.clearCache()
    }

    private fun onAboutClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        AppUtils.startActivity(this, AboutActivity::class.java)
    }

    private fun onAgreementClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        WebViewActivity.start(this, "用户协议", AppConfig.getUrl("privacy"))
    }

    private fun onShareClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        // The shared text is the literal prefix followed by the "share" URL from AppConfig.
        intent.putExtra(Intent.EXTRA_TEXT, "2131689581" + AppConfig.getUrl("share"))
        startActivity(Intent.createChooser(intent, "分享"))
    }

    /**
     * If no connection is stored, the full line-request flow starts. Otherwise the proxy is
     * stopped. The button is made clickable again as soon as the call returns, not when the
     * network request ends.
     */
    private fun onConnectClick() {
        binding.buttonGet.isClickable = false
        if (!PrefsHelper.getBoolean("key.vpnstate", false)) {
            connectSelectedLine()
        } else {
            stopProxyService()
        }
        binding.buttonGet.isClickable = true
    }

    /**
     * Goes through vpnLauncher, so the picker's result code (101 or 102) updates the title and may
     * disconnect.
     */
    private fun onSelectLineClick() {
        val intent = Intent(this, LineActivity::class.java)
        vpnLauncher.launch(intent)
    }

    /**
     * Both the switch and its frame lead here. While connected, the mode changes only after the
     * user confirms, and onSwitchConfirm stops the proxy before it toggles the mode.
     */
    private fun onSwitchModeClick() {
        if (PrefsHelper.getBoolean("key.vpnstate", false)) {
            connectDialog!!.setTitle("系统提示")
            connectDialog!!.setMessage("您当前为已连接状态，如切换加速模式将断开连接")
            connectDialog!!.setNegativeButton({ onSwitchCancel() }, "取消")
            connectDialog!!.setPositiveButton({ onSwitchConfirm() }, "确定")
            connectDialog!!.show()
        } else {
            toggleRaoxingMode()
        }
    }

    private fun onLogoutClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        connectDialog?.setTitle("退出登陆")
        connectDialog!!.setMessage("确定退出当前登录账号吗?")
        connectDialog!!.setNegativeButton({ onLogoutCancel() }, "取消")
        connectDialog!!.setPositiveButton({
            onLogoutConfirm() }, "确定")
        connectDialog!!.show()
    }

    /**
     * The user id, username and password are cleared before LoginActivity opens. The proxy is
     * stopped only when fully connected (progress 100), and then this screen finishes.
     */
    private fun onLogoutConfirm() {
        connectDialog!!.dismiss()
        PrefsHelper.putString("key.userid", "")
        PrefsHelper.putString("key.username", "")
        PrefsHelper.putString("key.password", "")
        if (connected && progress == 100) {
            stopProxyService()
        }
        AppUtils.startActivity(this, LoginActivity::class.java)
        finish()
    }

    private fun onLogoutCancel() {
        connectDialog!!.dismiss()
    }

    private fun onRechargeRecordClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        // The recharge record page gets the stored "key.user" value added as its user query
        // parameter.
        WebViewActivity.startWithParams(
            this,
            "充值记录",
            AppConfig.getUrl("pay_record") + "?user=" + PrefsHelper.getString("key.user", "")
        )
    }

    private fun onServiceClick() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            binding.drawerLayout.closeDrawer(Gravity.LEFT)
        }
        WebViewActivity.startWithParams(this, "客服", AppConfig.getUrl("customer"))
    }

    /**
     * The toast and BindAccActivity are used here. The activity is started directly, so its result
     * does not go through vpnLauncher.
     */
    private fun onBindConfirm() {
        connectDialog!!.dismiss()
        AppUtils.showToast(this@MainActivity, "请绑定账号")
        AppUtils.startActivity(this, BindAccActivity::class.java)
    }

    private fun onBindCancel() {
        connectDialog!!.dismiss()
    }

    /**
     * Relaunches the app's launch activity in a fresh task, then ends the process, so the VPN
     * permission can be asked for again on the next start.
     */
    private fun onRestartConfirm() {
        connectDialog!!.dismiss()
        val intent =
            packageManager.getLaunchIntentForPackage(packageName)
        startActivity(Intent.makeRestartActivityTask(intent?.component))
        Runtime.getRuntime().exit(0)
    }

    private fun onDialogConfirm() {
        connectDialog!!.dismiss()
        fetchUserInfo()
    }

    private fun onDialogCancel() {
        connectDialog!!.dismiss()
    }

    private fun onSwitchConfirm() {
        connectDialog!!.dismiss()
        stopProxyService()
        toggleRaoxingMode()
    }

    private fun onSwitchCancel() {
        connectDialog!!.dismiss()
    }

    private fun onVipExpiredConfirm() {
        connectDialog!!.dismiss()
    }

    /**
     * Called when the VPN-permission screen is cancelled. It resets the button to idle before it
     * offers the restart.
     */
    fun showAuthDeniedDialog() {
        onStateChanged(3)
        connectDialog!!.setTitle("系统提示")
        connectDialog!!.setMessage("您已拒绝授权请求,请重启APP并授权后继续使用")
        connectDialog!!.setNegativeButton(null, "取消")
        connectDialog!!.setPositiveButton({ onRestartConfirm() }, "确定")
        connectDialog!!.show()
    }

    /**
     * Starts the progress animation from 0. onStateChanged(1) later jumps progress to 100.
     */
    fun showConnecting() {
        binding.buttonGet.setText("连接中")
        progress = 0
        scheduleProgress(binding.progressbar, binding.buttonGet)
    }
}
