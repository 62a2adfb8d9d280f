/*
 * Lets a new user create an account, reusing the login layout with its confirm-password row shown
 * and its labels rewritten for registration. Each text field has a watcher that shows its clear
 * icon only while the field is non-empty, and the account and password clear icons empty their
 * field and hide themselves. The main button checks the trimmed inputs in order and only calls
 * register if all pass. register posts request 1002 with username and password. On success the
 * returned account fields go to PrefsHelper and MainActivity opens, while the link row switches to
 * LoginActivity instead.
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

class RegisterActivity : BaseActivity() {
    /**
     * Typed as the login binding because the registration form is built from that same layout.
     */
    private lateinit var binding: ActivityLoginBinding

    override fun getBindView(): ViewBinding {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.flBack.setOnClickListener {
            finish()
        }
        // Clearing by hand hides the icon at once; the watcher below would also hide it after the
        // text becomes empty.
        binding.ivClearAccount.setOnClickListener {
            binding.etAccount.text.clear()
            binding.ivClearAccount.visibility = View.INVISIBLE
        }
        binding.ivClearPassword.setOnClickListener {
            binding.etPassword.text.clear()
            binding.ivClearPassword.visibility = View.INVISIBLE
        }
        binding.etAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Visibility follows emptiness after every edit: typing "a" shows the icon and
            // deleting it hides it again. INVISIBLE keeps the icon's space, so the field does not
            // shift.
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    binding.ivClearAccount.visibility = View.VISIBLE
                } else {
                    binding.ivClearAccount.visibility = View.INVISIBLE
                }
            }
        })
        binding.etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    binding.ivClearPassword.visibility = View.VISIBLE
                } else {
                    binding.ivClearPassword.visibility = View.INVISIBLE
                }
            }
        })
        // The confirmation field follows the same rule with its own icon.
        binding.etPasswordTry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    binding.ivClearPasswordTry.visibility = View.VISIBLE
                } else {
                    binding.ivClearPasswordTry.visibility = View.INVISIBLE
                }
            }
        })
        // Checks run in this order and stop at the first failure with a single toast: empty
        // account, empty password, empty confirmation, then mismatch. The comparison uses trimmed
        // text, so "abc " and "abc" count as equal.
        binding.btLogin.setOnClickListener {
            val account = binding.etAccount.text.toString().trim()
            if (account.isEmpty()) {
                AppUtils.showToast(this@RegisterActivity, "请输入账号")
                return@setOnClickListener
            }
            val password = binding.etPassword.text.toString().trim()
            if (password.isEmpty()) {
                AppUtils.showToast(this@RegisterActivity, "请输入密码")
                return@setOnClickListener
            }
            val passwordTry = binding.etPasswordTry.text.toString().trim()
            if (passwordTry.isEmpty()) {
                AppUtils.showToast(this@RegisterActivity, "请再次输入密码")
                return@setOnClickListener
            }
            if (passwordTry != password) {
                AppUtils.showToast(this@RegisterActivity, "两次输入的密码不一致")
                return@setOnClickListener
            }
            register()
        }
        // Finishing here keeps registration out of the back stack, so going back from the login
        // screen does not return to it.
        binding.llReg.setOnClickListener {
            AppUtils.startActivity(this@RegisterActivity, LoginActivity::class.java)
            finish()
        }
        // Showing the confirmation row and relabelling the prompt, link and title adapt the shared
        // login layout to registration.
        binding.rlPasswordTry.visibility = View.VISIBLE
        binding.tvDes.text="已有账号?请"
        binding.tvRegistertv.text="登录"
        binding.tvTitle.text="用户注册"
    }


    /**
     * Builds the parameter list from the current field text and sends request 1002. It is only
     * reached through the button after all checks pass.
     */
    fun register() {
        val params = ArrayList<RequestParam>()
        val account = binding.etAccount.text.toString()
        params.add(RequestParam("username", account))
        val password = binding.etPassword.text.toString()
        params.add(RequestParam("password", password))
        val request = HttpRequest(
            1002, object : ApiCallback {
                override fun onFailure(code: Int, msg: String?) {
                    msg?.let { AppUtils.showToast(this@RegisterActivity, it) }
                }

                override fun onSuccess(code: Int, data: String?) {
                    // Store the new account info, then open the main screen
                    val jsonObject = JSONObject(data!!)
                    // The same fields and key names are used by the refresh in PaySuccessActivity
                    // and the token check in SplashActivity. key.userid holds the token that
                    // SplashActivity later sends to restore the session.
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
                    PrefsHelper.putInt("key.need_bind", jsonObject.getJSONObject("data").getInt("need_bind"))
                    // Finishing after opening MainActivity means going back from the main screen
                    // does not return to the registration form.
                    AppUtils.startActivity(this@RegisterActivity, MainActivity::class.java)
                    finish()
                }
            }, params
        )
        request.execute()
    }
}
