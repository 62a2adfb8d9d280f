/*
 * Robolectric tests that drive the splash, login, register and bind screens through real requests
 * to the server object. Each test checks the screen that opens, the toasts shown and the stored
 * account keys. Prefs written by one step are read by the next. Tests that stop the server restart
 * it in finally, so later tests still reach it.
 */
package com.dravonia.shuttle.proxy

import android.app.Activity
import android.widget.TextView
import com.dravonia.shuttle.proxy.databinding.ActivityLoginBinding
import com.dravonia.shuttle.proxy.vpnconfig.BindActivity
import network.ApiCallback
import network.AppConfig
import network.HttpRequest
import network.RequestParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import utils.PrefsHelper

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Peeks without consuming, so the same started activity can be checked again; null when
     * nothing was started.
     */
    private fun started(from: Activity) = shadowOf(from).peekNextStartedActivity()?.component?.className

    @Test
    fun startShowsTheVersionAndWithoutTokenOpensLogin() {
        // The privacy address the test expects AppConfig.getUrl to return once the splash has run.
        val privacy = server.baseUrl + "page/privacy"
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("1.0.0", splash.findViewById<TextView>(R.id.tvCode).text.toString())
        waitFor("login") { started(splash) == LoginActivity::class.java.name }
        assertEquals(privacy, AppConfig.getUrl("privacy"))
        // Offline, with the stored addresses, the failed update check goes on to the login check
        shadowOf(splash).nextStartedActivity
        // The first splash's login start was consumed just above, so the check below sees only the
        // offline splash's own start.
        server.stop()
        try {
            val offline = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitFor("login when offline") { started(offline) == LoginActivity::class.java.name }
        } finally {
            server.start()
        }
    }

    @Test
    fun startWithStoredTokenLogsInAndOpensMain() {
        val account = newAccount()
        // A stored token makes the splash log in instead of opening login. A new account is
        // expected to report an expire time of 0.
        PrefsHelper.putString("key.userid", account.token)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("main") { started(splash) == MainActivity::class.java.name }
        assertEquals(account.username, PrefsHelper.getString("key.username", ""))
        assertEquals("0", PrefsHelper.getString("key.expire.time", ""))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loginChecksFieldsAndShowsTheServersRefusal() {
        val account = newAccount()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val binding = login.views<ActivityLoginBinding>()
        // The checks run in order: empty account first, then empty password. Each is answered by a
        // toast, with no request sent.
        binding.btLogin.performClick()
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast())
        binding.etAccount.setText(account.username)
        binding.btLogin.performClick()
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast())
        binding.etPassword.setText("wrong")
        binding.btLogin.performClick()
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "账号或密码错误" }
        // A refused login must not open any screen.
        assertNull(started(login))
        binding.etPassword.setText("secret")
        binding.btLogin.performClick()
        waitFor("main") { started(login) == MainActivity::class.java.name }
        // After login the token is stored under key.userid and the account id under key.user.
        assertEquals(account.token, PrefsHelper.getString("key.userid", ""))
        assertEquals(account.id.toString(), PrefsHelper.getString("key.user", ""))
    }

    @Test
    fun registerMakesTheAccountAndOpensMain() {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        val binding = register.views<ActivityLoginBinding>()
        // A name unique to each run, so registering never meets an existing account.
        val name = "r" + System.nanoTime()
        binding.etAccount.setText(name)
        binding.etPassword.setText("pw")
        binding.btLogin.performClick()
        assertEquals("请再次输入密码", ShadowToast.getTextOfLatestToast())
        binding.etPasswordTry.setText("pv")
        binding.btLogin.performClick()
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast())
        // Mismatched passwords send nothing, so the server has no account yet.
        assertNull(server.account(name))
        binding.etPasswordTry.setText("pw")
        binding.btLogin.performClick()
        waitFor("main") { started(register) == MainActivity::class.java.name }
        assertEquals(server.account(name)!!.token, PrefsHelper.getString("key.userid", ""))
        // From the register screen, this link opens login.
        binding.llReg.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)
    }

    @Test
    fun bindGivesTheSignedInAccountNewCredentials() {
        val account = newAccount()
        signIn(account)
        val bind = Robolectric.buildActivity(BindAccActivity::class.java).setup().get()
        val name = "b" + System.nanoTime()
        bind.views<ActivityLoginBinding>().etAccount.setText(name)
        bind.views<ActivityLoginBinding>().etPassword.setText("newpw")
        bind.views<ActivityLoginBinding>().btLogin.performClick()
        waitFor("bound") { bind.isFinishing }
        // The bind screen closes with result 1001, and the stored user name switches to the new
        // one.
        assertEquals(1001, shadowOf(bind).resultCode)
        assertEquals(name, PrefsHelper.getString("key.username", ""))
        assertEquals("newpw", server.account(name)!!.password)
    }

    @Test
    fun loginAndBindLogsInWithTheTypedCredentials() {
        val account = newAccount()
        val bind = Robolectric.buildActivity(BindActivity::class.java).setup().get()
        bind.views<ActivityLoginBinding>().etAccount.setText(account.username)
        bind.views<ActivityLoginBinding>().etPassword.setText("secret")
        bind.views<ActivityLoginBinding>().btLogin.performClick()
        waitFor("logged in") { bind.isFinishing }
        // This bind screen logs in with the typed name and password and stores the account's
        // token.
        assertEquals(1001, shadowOf(bind).resultCode)
        assertEquals(account.token, PrefsHelper.getString("key.userid", ""))
    }

    @Test
    fun refusedRequestsAndNetworkErrorsReachOnFailure() {
        val failures = ArrayList<String?>()
        // Records "code message" for each failure and null for each success, so a wrong outcome
        // shows up in the compared list.
        val callback = object : ApiCallback {
            override fun onFailure(code: Int, message: String?) { failures.add("$code $message") }
            override fun onSuccess(code: Int, data: String?) { failures.add(null) }
        }
        // An unknown token makes the server refuse the connect request. The second request is sent
        // with no params while the server is down, so it fails on the network.
        PrefsHelper.putString("key.userid", "no such token")
        HttpRequest(1012, callback, listOf(RequestParam("line_id", "1"))).execute()
        waitFor("refusal") { failures.isNotEmpty() }
        server.stop()
        try {
            HttpRequest(1010, callback, null).execute()
            waitFor("network error") { failures.size == 2 }
        } finally {
            server.start()
        }
        assertEquals(listOf("1012 登录已失效,请重新登录", "1010 网络连接失败"), failures)
    }
}
