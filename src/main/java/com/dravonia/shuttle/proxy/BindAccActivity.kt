/*
 * Reuses the login layout so the user can enter an account and password, save them and then send a
 * bind request. Text watchers show or hide each clear button as its field fills or empties, and a
 * clear button empties its field and hides itself. The login button checks both fields, saves them
 * and calls requestBind. On success the returned user details are stored, result code 1001 is set
 * and the screen closes; on failure the error is shown as a toast.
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
import org.json.JSONObject
import utils.AppUtils
import utils.PrefsHelper

class BindAccActivity : BaseActivity() {

    /**
     * Assigned only in getBindView, which must run before onCreate uses the binding.
     */
    private lateinit var binding: ActivityLoginBinding

    override fun getBindView(): ViewBinding {
        binding = ActivityLoginBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 隐藏标题栏
        binding.tvTitle.visibility = View.GONE

        // 将方法引用直接作为 onClick 的回调
        binding.flBack.setOnClickListener(::onBackClick)
        binding.ivClearAccount.setOnClickListener(::clearAccount)
        binding.ivClearPassword.setOnClickListener(::clearPassword)

        // Clear buttons are hidden with INVISIBLE rather than GONE, so they keep their space and
        // the row doesn't shift as text appears.
        binding.etAccount.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // A null Editable turns into the string null here, which counts as text.
                val hasText = s.toString().isNotEmpty()
                if (hasText) {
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
                val hasText = s.toString().isNotEmpty()
                if (hasText) {
                    binding.ivClearPassword.visibility = View.VISIBLE
                } else {
                    binding.ivClearPassword.visibility = View.INVISIBLE
                }
            }
        })

        binding.btLogin.setOnClickListener(::onLoginClick)

        binding.tvRegistertv.text = "输入账号密码注册并绑定"
    }

    // 处理返回点击事件的函数
    private fun onBackClick(view: View) {
        // 关闭当前活动
        finish()
    }

    /**
     * 处理登录按钮点击事件
     */
    private fun onLoginClick(view: View) {
        // 去除首尾空白后检查是否为空
        val username = binding.etAccount.text.toString().trim()
        // Input made only of whitespace, such as three spaces, trims to empty and is rejected.
        if (username.isEmpty()) {
            AppUtils.showToast(this, "请输入账号")
            return
        }

        val password = binding.etPassword.text.toString().trim()
        if (password.isEmpty()) {
            AppUtils.showToast(this, "请输入密码")
            return
        }

        // 保存用户名和密码
        PrefsHelper.putString("key.username", binding.etAccount.text.toString())
        // Both saves use the untrimmed field text, so typing " bob " stores the spaces even though
        // the check used "bob".
        PrefsHelper.putString("key.password", binding.etPassword.text.toString())

        // The credentials are saved before the request is sent, so they stay stored even if
        // binding fails.
        requestBind()
    }

    /**
     * 清空账号输入框
     */
    private fun clearAccount(view: View) {
        binding.etAccount.text.clear()
        binding.ivClearAccount.visibility = View.INVISIBLE
    }

    /**
     * 清空密码输入框
     */
    private fun clearPassword(view: View) {
        binding.etPassword.text.clear()
        binding.ivClearPassword.visibility = View.INVISIBLE
    }

    /**
     * 绑定账号请求
     */
    private fun requestBind() {
        val httpCallback = object : ApiCallback {

            /**
             * 请求失败回调
             */
            override fun onFailure(code: Int, error: String?) {
                // Toast 需要 Context，使用外部 Activity 的 context
                error?.let {
                    // A null error message shows no toast at all.
                    AppUtils.showToast(this@BindAccActivity, it)
                }
            }

            /**
             * 请求成功回调
             */
            override fun onSuccess(code: Int, result: String?) {
                // A result that isn't a JSON object makes this throw. A required field missing
                // from data makes its get call throw too, and every save after it is skipped.
                val resultJson = JSONObject(result)

                // 保存用户信息
                PrefsHelper.putString("key.userid", resultJson.getJSONObject("data").getString("token"))
                PrefsHelper.putString("key.username", resultJson.getJSONObject("data").getString("username"))
                // The password field is optional in the response; when it is absent, the password
                // saved from the form is kept.
                if (resultJson.getJSONObject("data").has("password")) {
                    PrefsHelper.putString("key.password", resultJson.getJSONObject("data").getString("password"))
                }
                PrefsHelper.putString("key.uuid", resultJson.getJSONObject("data").getString("uuid"))
                PrefsHelper.putString("key.expire", resultJson.getJSONObject("data").getString("vip_time"))
                PrefsHelper.putString("key.expire.time", resultJson.getJSONObject("data").getString("left_time"))
                // Only usertype and need_bind are stored as ints; vip_time and left_time are
                // stored as strings.
                PrefsHelper.putInt("key.usertype", resultJson.getJSONObject("data").getInt("usertype"))
                PrefsHelper.putInt("key.need_bind", resultJson.getJSONObject("data").getInt("need_bind"))

                // Result code 1001 and finish happen only on this success path, so a failed
                // request leaves the form open.
                setResult(1001)
                finish()
            }
        }

        // 发送 HTTP 请求
        HttpRequest(
            1006,
            httpCallback,
            null
        ).execute()

    }

}
