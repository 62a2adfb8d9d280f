/*
 * Shows a payment confirmation and then refreshes the signed-in account from the server. onCreate
 * puts the "pay_info" extra into the description and makes both the back control and the OK button
 * close the screen. It then calls fetchUserInfo, which sends request 1010 with no parameters. On
 * success the account fields of the response's data object are written to PrefsHelper under the
 * same keys that RegisterActivity and SplashActivity use, so later screens read the refreshed
 * state. A failure only shows the server message.
 */
package com.dravonia.shuttle.proxy

import android.os.Bundle

import androidx.viewbinding.ViewBinding

import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityPaysuccessBinding

import network.ApiCallback
import network.HttpRequest

import utils.AppUtils
import utils.PrefsHelper

import org.json.JSONObject

class PaySuccessActivity : BaseActivity() {
    /**
     * Only getBindView assigns this, so any view access in onCreate needs that call to have
     * happened first, or lateinit access throws.
     */
    private lateinit var binding: ActivityPaysuccessBinding

    override fun getBindView(): ViewBinding {
        binding = ActivityPaysuccessBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    binding.flBack.setOnClickListener {
            finish()
        }
        binding.btOk.setOnClickListener {
            finish()
        }
        // A missing extra yields null, which leaves the description text view empty.
        val info = intent.getStringExtra("pay_info")
        binding.tvPaydes.text = info
        fetchUserInfo()
    }

    fun fetchUserInfo() {
        val request = HttpRequest(
            1010, object : ApiCallback {
                override fun onFailure(code: Int, msg: String?) {
                    msg?.let { AppUtils.showToast(this@PaySuccessActivity, it) }
                }

                override fun onSuccess(code: Int, data: String?) {
                    // Store the refreshed account info in the preferences
                    val jsonObject = JSONObject(data!!)
                    // Each field except password is read with getString or getInt, which throw
                    // JSONException when the key is absent. Password alone is optional, and when
                    // it is absent the previously stored key.password stays unchanged.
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
                    // usertype and need_bind are stored as ints and the rest as strings, so
                    // readers must use the matching getter.
                    PrefsHelper.putInt("key.usertype", jsonObject.getJSONObject("data").getInt("usertype"))
                    PrefsHelper.putInt("key.need_bind", jsonObject.getJSONObject("data").getInt("need_bind"))
                }
            }, null
        )
        request.execute()
    }

}
