/*
 * Handles the account/password login screen. Field watchers show or hide each clear icon, and the
 * login button checks both fields before calling login. That method posts request 1001 with the
 * credentials. On success it copies several fields of the response's "data" object into
 * PrefsHelper, then starts MainActivity and closes this screen.
 */
package com.dravonia.shuttle.proxy

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.viewbinding.ViewBinding
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityLoginBinding
import network.ApiCallback
import network.HttpRequest
import network.RequestParam
import utils.AppUtils
import utils.PrefsHelper
import org.json.JSONObject

class LoginActivity : BaseActivity() {
    private lateinit var binding: ActivityLoginBinding

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * Clearing the text also fires the account watcher, which hides the icon as well; setting
     * INVISIBLE here keeps the icon hidden either way.
     */
    fun onClearAccountClick(view: View) {
        binding.etAccount.text.clear()
        binding.ivClearAccount.visibility = View.INVISIBLE
    }

    fun onClearPasswordClick(view: View) {
        binding.etPassword.text.clear()
        binding.ivClearPassword.visibility = View.INVISIBLE
    }

    /**
     * The checks use trimmed text, so input made only of spaces counts as empty and shows a toast
     * without any request.
     */
    fun onLoginClick(view: View) {

        val account = binding.etAccount.text.toString().trim()
        if (account.isEmpty()) {
            AppUtils.showToast(this, "请输入账号")
            return
        }
        val password = binding.etPassword.text.toString().trim()
        if (password.isEmpty()) {
            AppUtils.showToast(this, "请输入密码")
            return
        }

        login()
    }

    /**
     * This activity closes after starting registration, so it does not stay on the back stack.
     */
    fun onRegisterClick(view: View) {
        AppUtils.startActivity(this, RegisterActivity::class.java)
        finish()
    }

    /**
     * The params are read from the fields again, without trimming, so the text is sent exactly as
     * typed.
     */
    fun login() {
        val params = arrayListOf<RequestParam>()
        params.add(RequestParam("username", binding.etAccount.text.toString()))
        params.add(RequestParam("password", binding.etPassword.text.toString()))


        val request = HttpRequest(1001, object : ApiCallback {
            // On failure the user stays on this screen and sees only the server message, if there
            // is one.
            override fun onFailure(code: Int, message: String?) {
                if (message != null) {
                    AppUtils.showToast(this@LoginActivity, message)
                }
            }

            // Each value is read with getString or getInt, which throw if a key is missing. A
            // missing key stops the chain before MainActivity starts, so the values stored before
            // it remain saved.
            override fun onSuccess(code: Int, data: String?) {
                val jsonObject = JSONObject(data)
                PrefsHelper.putString(
                    "key.userid",
                    jsonObject.getJSONObject("data").getString("token")
                )
                PrefsHelper.putString(
                    "key.user",
                    jsonObject.getJSONObject("data").getString("user")
                )
                PrefsHelper.putString(
                    "key.username",
                    jsonObject.getJSONObject("data").getString("username")
                )
                PrefsHelper.putString(
                    "key.uuid",
                    jsonObject.getJSONObject("data").getString("uuid")
                )
                PrefsHelper.putString(
                    "key.expire",
                    jsonObject.getJSONObject("data").getString("vip_time")
                )
                PrefsHelper.putString(
                    "key.expire.time",
                    jsonObject.getJSONObject("data").getString("left_time")
                )
                PrefsHelper.putInt(
                    "key.usertype",
                    jsonObject.getJSONObject("data").getInt("usertype")
                )
                PrefsHelper.putInt(
                    "key.need_bind",
                    jsonObject.getJSONObject("data").getInt("need_bind")
                )
                // The session values are saved before MainActivity starts, so it can read them
                // from PrefsHelper.
                AppUtils.startActivity(this@LoginActivity, MainActivity::class.java)

                finish()
            }
        }, params)
        request.execute()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.flBack.setOnClickListener(::onBackClick)
        binding.ivClearAccount.setOnClickListener(::onClearAccountClick)
        binding.ivClearPassword.setOnClickListener(::onClearPasswordClick)
        // The clear icon is visible only while the field has text; the same rule is repeated for
        // the password field below.
        binding.etAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    binding.ivClearAccount.visibility = View.VISIBLE
                } else {
                    binding.ivClearAccount.visibility = View.INVISIBLE
                }
            }
        })
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    binding.ivClearPassword.visibility = View.VISIBLE
                } else {
                    binding.ivClearPassword.visibility = View.INVISIBLE
                }
            }
        })
        binding.btLogin.setOnClickListener(::onLoginClick)
        binding.llReg.setOnClickListener(::onRegisterClick)

    }

    /**
     * Inflates the layout and keeps the binding in the field that the handlers in onCreate use.
     */
    override fun getBindView(): ViewBinding {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        return binding
    }

}
