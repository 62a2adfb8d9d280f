/*
 * Runs the startup chain that decides which screen the app opens with. After showing the version
 * name, runFetchUrls fetches a url list with request -2 and caches its data string under key.urls.
 * runCheckUpdate, with request 1005, may offer an update dialog. runCheckLogin restores the
 * session from the stored token with request 1001 and opens MainActivity, or falls back to
 * LoginActivity. Each step starts the next only from its own callback, so the order is strict, and
 * a step that ends without a fallback leaves the app on this screen.
 */
package com.dravonia.shuttle.proxy

import android.os.Bundle
import android.view.View

import androidx.viewbinding.ViewBinding

import com.allpayx.sdk.R
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivitySplashBinding

import network.ApiCallback
import network.AppConfig
import network.HttpRequest
import network.RequestParam

import helper.MessageDialog
import utils.AppUtils
import utils.DownUtil
import utils.PrefsHelper

import org.json.JSONException
import org.json.JSONObject

class SplashActivity : BaseActivity() {
    private lateinit var binding: ActivitySplashBinding

    override fun getBindView(): ViewBinding {
        binding = ActivitySplashBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The installed package's version name is shown while the requests run.
        binding.tvCode.text = AppConfig.packageInfo()!!.versionName
        runFetchUrls()
    }

    fun runFetchUrls() {
        val request = HttpRequest(
            -2, object : ApiCallback {
                override fun onFailure(code: Int, msg: String?) {
                    msg?.let { AppUtils.showToast(this@SplashActivity, it) }
                    // Go on with the cached urls, if there are any
                    val urls = PrefsHelper.getString("key.urls", "")
                    // On a first run with no cached list the chain stops here, and the splash
                    // screen stays with only the toast shown.
                    if (!urls.isNullOrEmpty()) {
                        runCheckUpdate()
                    }
                }

                override fun onSuccess(code: Int, data: String?) {
                    // runCheckUpdate is reached only after the new list is stored. A malformed
                    // body or a missing "data" string is caught and logged, and nothing further
                    // runs.
                    try {
                        val jsonObject = JSONObject(data!!)
                        val urlStr = jsonObject.getString("data")
                        PrefsHelper.putString("key.urls", urlStr)
                        runCheckUpdate()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, null
        )
        request.execute()
    }

    fun runCheckUpdate() {
        val request = HttpRequest(
            1005, object : ApiCallback {
                override fun onFailure(code: Int, msg: String?) {
                    msg?.let { AppUtils.showToast(this@SplashActivity, it) }
                    // Without an answer there is no update to offer: go on as with none
                    runCheckLogin()
                }

                override fun onSuccess(code: Int, data: String?) {
                    // data.up equal to 0 means no update and goes straight to the login check. Any
                    // other value shows a dialog that cannot be dismissed by back or outside
                    // touch.
                    val jsonObject = JSONObject(data!!)
                    val up = jsonObject.getJSONObject("data").getInt("up")
                    if (up == 0) {
                        runCheckLogin()
                    } else {
                        // force sets both the label and the effect of the negative button. With 0
                        // it reads cancel and continues to the login check; any other value gives
                        // exit, which ends the process with System.exit(0). For example, up=1 with
                        // force=1 leaves only upgrade or quit.
                        val force = jsonObject.getJSONObject("data").getInt("force")
                        val alertDialog = MessageDialog(this@SplashActivity)
                        alertDialog.setCancelable(false)
                        alertDialog.setTitle("系统提示")
                        alertDialog.setMessage(jsonObject.getJSONObject("data").getString("summary"))
                        alertDialog.setNegativeButton({ v: View? ->
                            alertDialog.dismiss()
                            if (force == 0) {
                                runCheckLogin()
                            } else {
                                System.exit(0)
                            }
                        }, if (force == 0) "取消" else "退出")
                        // Upgrading does not continue the chain. The base class's loading dialog,
                        // if present, stays up while DownUtil downloads an apk named after
                        // app_name from down_load_url.
                        alertDialog.setPositiveButton({ v: View? ->
                            alertDialog.dismiss()
                            loadingDialog?.setMessage("升级中...")
                            loadingDialog?.show()
                            DownUtil.getInstance(this@SplashActivity)
                                .setApkName(getString(R.string.app_name) + ".apk")
                                .setApkUrl(jsonObject.getJSONObject("data").getString("down_load_url"))
                                .setIcon(R.mipmap.icon_download)
                                .download()
                        }, "升级")
                        alertDialog.show()
                    }
                }
            }, null
        )
        request.execute()
    }


    /**
     * Chooses between restoring the session and showing the login screen, and it is always the
     * last step of the chain.
     */
    fun runCheckLogin() {
        val token = PrefsHelper.getString("key.userid", "")
        // With no stored token the request is skipped and LoginActivity opens directly.
        if (token != "") {
            val params = ArrayList<RequestParam>()
            params.add(RequestParam("token", PrefsHelper.getString("key.userid", "")))
            val request = HttpRequest(
                1001, object : ApiCallback {
                    // Any failure leads to the login screen, and the stored preferences are not
                    // cleared here.
                    override fun onFailure(code: Int, msg: String?) {
                        msg?.let { AppUtils.showToast(this@SplashActivity, it) }
                        AppUtils.startActivity(this@SplashActivity, LoginActivity::class.java)
                        finish()
                    }

                    override fun onSuccess(code: Int, data: String?) {
                        val jsonObject = JSONObject(data!!)
                        // The returned token replaces the stored one, so the next startup sends
                        // the new value. The other fields are stored as in the other account
                        // handlers.
                        val token = jsonObject.getJSONObject("data").getString("token")
                        PrefsHelper.putString("key.userid", token)
                        val user = jsonObject.getJSONObject("data").getString("user")
                        PrefsHelper.putString("key.user", user)
                        val username = jsonObject.getJSONObject("data").getString("username")
                        PrefsHelper.putString("key.username", username)
                        if (jsonObject.getJSONObject("data").has("password")) {
                            val password = jsonObject.getJSONObject("data").getString("password")
                            PrefsHelper.putString("key.password", password)
                        }
                        val uuid = jsonObject.getJSONObject("data").getString("uuid")
                        PrefsHelper.putString("key.uuid", uuid)
                        val expire = jsonObject.getJSONObject("data").getString("vip_time")
                        PrefsHelper.putString("key.expire", expire)
                        val expireTime = jsonObject.getJSONObject("data").getString("left_time")
                        PrefsHelper.putString("key.expire.time", expireTime)
                        PrefsHelper.putInt("key.usertype", jsonObject.getJSONObject("data").getInt("usertype"))
                        PrefsHelper.putInt(
                            "key.need_bind", jsonObject.getJSONObject("data").getInt("need_bind")
                        )
                        // Every exit from this chain finishes the splash, so going back never
                        // returns to it.
                        AppUtils.startActivity(this@SplashActivity, MainActivity::class.java)
                        finish()
                    }
                }, params
            )
            request.execute()
        } else {
            AppUtils.startActivity(this@SplashActivity, LoginActivity::class.java)
            finish()
        }
    }
}
