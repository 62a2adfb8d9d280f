/*
 * Login screen on the login layout: the user enters account and password, each field shows its
 * clear button only while it holds text, and a valid submit stores the typed credentials and then
 * sends request 1001. On success the response's data object is copied field by field into
 * preferences, result 1001 is set and the screen closes. On failure the message is shown as a
 * toast and the screen stays open. The register link opens the registration screen and closes this
 * one.
 */
package com.dravonia.shuttle.proxy.vpnconfig

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.viewbinding.ViewBinding

import com.dravonia.shuttle.proxy.RegisterActivity
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityLoginBinding

import network.HttpRequest
import network.ApiCallback

import utils.AppUtils
import utils.PrefsHelper

import org.json.JSONObject

class BindActivity:BaseActivity() {

    private lateinit var binding : ActivityLoginBinding

    /**
     * binding is assigned only here, so this must run before onCreate touches binding, or the
     * lateinit access throws.
     */
    override fun getBindView(): ViewBinding {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.flBack.setOnClickListener { finish() }
        binding.ivClearAccount.setOnClickListener {
            binding.etAccount.text.clear()
            binding.ivClearAccount.visibility = View.INVISIBLE
        }
        binding.ivClearPassword.setOnClickListener {
            binding.etPassword.text.clear()
            binding.ivClearPassword.visibility = View.INVISIBLE
        }
        binding.etAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // INVISIBLE rather than GONE keeps the clear icon's space, so the field layout
                // does not shift as text comes and goes.
                if (s.toString().isNotEmpty()){
                    binding.ivClearAccount.visibility = View.VISIBLE
                }else{
                    binding.ivClearAccount.visibility = View.INVISIBLE
                }
            }
        })
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()){
                    binding.ivClearPassword.visibility = View.VISIBLE
                }else{
                    binding.ivClearPassword.visibility = View.INVISIBLE
                }
            }
        })
        binding.btLogin.setOnClickListener {
            val account =binding.etAccount.text.toString().trim()
            // Only the trimmed text is checked for emptiness; input made only of spaces is
            // rejected here.
            if (account.isEmpty()) {
                AppUtils.showToast(this@BindActivity, "请输入账号")
                return@setOnClickListener
            }
            val password =binding.etPassword.text.toString().trim()
            if (password.isEmpty()) {
                AppUtils.showToast(this@BindActivity, "请输入密码")
                return@setOnClickListener
            }
            // The raw, untrimmed text is saved before the request, so it stays stored even if
            // login fails; a successful response overwrites the username and, when present, the
            // password.
            PrefsHelper.putString("key.username", binding.etAccount.text.toString())
            PrefsHelper.putString("key.password", binding.etPassword.text.toString())
            login()
        }
        binding.llReg.setOnClickListener {
            AppUtils.startActivity(this@BindActivity, RegisterActivity::class.java)
            finish()
        }
    }

    private fun login() {
        val httpRequest = HttpRequest(
            1001,
            object : ApiCallback {
                override fun onFailure(code: Int, msg: String?) {
                    if (msg != null) {
                        AppUtils.showToast(this@BindActivity, msg)
                    }
                }

                override fun onSuccess(code: Int, data: String?) {
                    // Nothing here is caught, so a body that cannot be parsed or a missing data
                    // key, token, username, uuid, vip_time, left_time or usertype throws out of
                    // the callback.
                    val jo = JSONObject(data)
                    // The token is stored under key.userid.
                    val user_id = jo.getJSONObject("data").getString("token")
                    PrefsHelper.putString("key.userid", user_id)
                    val username = jo.getJSONObject("data").getString("username")
                    PrefsHelper.putString("key.username", username)
                    // password is the only optional field; when absent, the value typed by the
                    // user stays stored.
                    if (jo.getJSONObject("data").has("password")){
                        val password = jo.getJSONObject("data").getString("password")
                        PrefsHelper.putString("key.password", password)
                    }
                    val uuid = jo.getJSONObject("data").getString("uuid")
                    PrefsHelper.putString("key.uuid", uuid)
                    val vip_time = jo.getJSONObject("data").getString("vip_time")
                    PrefsHelper.putString("key.expire", vip_time)
                    val left_time = jo.getJSONObject("data").getString("left_time")
                    PrefsHelper.putString("key.expire.time", left_time)

                    val usertype = jo.getJSONObject("data").getInt("usertype")
                    PrefsHelper.putInt("key.usertype", usertype)

                    // Callers can detect a successful login by result code 1001; the failure path
                    // sets no result.
                    setResult(1001)
                    finish()
                }
            },
            null
        )
        httpRequest.execute()
    }
}
