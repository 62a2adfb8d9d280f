/*
 * Opens each screen with the same title and pay_info extras and waits until an expected text
 * appears anywhere in its view tree. It then checks TestActivity's key display and the about
 * screen's version and links. open() builds each activity through create, start and resume with
 * the given string extras on its intent. Waiting instead of asserting at once gives screens that
 * load from the test server time to fill their views.
 */
package com.dravonia.shuttle.proxy

import android.app.Activity
import android.content.Intent
import com.dravonia.shuttle.proxy.vpnconfig.BindActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import utils.PrefsHelper

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    private fun <T : Activity> open(cls: Class<T>, vararg extras: Pair<String, String>): T {
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    @Test
    fun everyScreenOpensWithItsTexts() {
        // Signs in first, so every screen opens with a stored token.
        signIn(newAccount())
        val screens = listOf(
            SplashActivity::class.java to "1.0.0",
            LoginActivity::class.java to "用户登录",
            RegisterActivity::class.java to "用户注册",
            BindAccActivity::class.java to "输入账号密码注册并绑定",
            BindActivity::class.java to "注册",
            MainActivity::class.java to "点击连接",
            LineActivity::class.java to "香港 01",
            PayListActivity::class.java to "月卡",
            PaySuccessActivity::class.java to "月卡 9.99",
            WebViewActivity::class.java to "服务条款",
            AboutActivity::class.java to "隐私政策",
        )
        for ((cls, text) in screens) {
            // Every screen receives both extras, whether it reads them or not. WebViewActivity is
            // expected to show the title and PaySuccessActivity the pay_info.
            val activity = open(cls, "title" to "服务条款", "pay_info" to "月卡 9.99")
            waitFor("$text on ${cls.simpleName}") { texts(activity.window.decorView).contains(text) }
        }
    }

    @Test
    fun testScreenShowsItsKey() {
        val activity = open(TestActivity::class.java, "key" to "some value")
        assertEquals("some value", activity.binding.tvValue.text.toString())
    }

    @Test
    fun aboutShowsVersionAndOpensTermsAndPrivacy() {
        // Stores only the terms and privacy keys, the two addresses the about screen's links must
        // open.
        PrefsHelper.putString("key.urls", """{"terms":"http://localhost/t","privacy":"http://localhost/p"}""")
        val about = open(AboutActivity::class.java)
        assertEquals("当前版本1.0.0", about.binding.tvCode.text.toString())
        for ((link, title, url) in listOf(Triple(about.binding.llTiaokuan, "服务条款", "http://localhost/t"),
                Triple(about.binding.llYinsi, "隐私政策", "http://localhost/p"))) {
            link.performClick()
            // Each link starts a page for a result with request code 201. Popping it here means
            // the second pass sees only the second click's start.
            val started = shadowOf(about).nextStartedActivityForResult
            assertEquals(201, started.requestCode)
            assertEquals(title, started.intent.getStringExtra("title"))
            assertEquals(url, started.intent.getStringExtra("url"))
        }
    }
}
