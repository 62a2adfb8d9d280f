/*
 * Robolectric tests of the line list, the main screen's connect button and the VPN service. Before
 * each screen starts, a signed-in account and a chosen line are stored in prefs. The core loop in
 * V2RayManager.point is shared across tests, so stopCore stops it after each one.
 */
package com.dravonia.shuttle.proxy

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.vpn.V2RayManager
import com.dravonia.shuttle.proxy.adapter.LineAdapter
import com.dravonia.shuttle.proxy.databinding.ActivityLineBinding
import com.dravonia.shuttle.proxy.databinding.ActivityMainBinding
import com.dravonia.shuttle.proxy.service.V2RayVpnService
import org.json.JSONException
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import utils.PrefsHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @After
    fun stopCore() {
        // A loop left running would make the next test's isRunning checks start from the wrong
        // state.
        if (V2RayManager.point.isRunning) V2RayManager.point.stopLoop()
    }

    /**
     * Signs in, stores the chosen line id and starts MainActivity; the default account is a new
     * one.
     */
    private fun main(lineId: String, account: apiserver.ApiServer.Account = newAccount()): MainActivity {
        signIn(account)
        PrefsHelper.putString("key.xianluid", lineId)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Taps connect and, as the user would, grants the VPN permission that the system asks for. */
    private fun connect(main: MainActivity) {
        main.views<ActivityMainBinding>().buttonGet.performClick()
        waitFor("VPN permission prompt") { shadowOf(main).peekNextStartedActivityForResult() != null }
        // Returning RESULT_OK for the permission request stands for the user's consent, which lets
        // the connect go on.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
    }

    /**
     * The resource a row's icon was created from, so rows can be compared by drawable id.
     */
    private fun icon(view: View) = shadowOf((view as ImageView).drawable).createdFromResId

    @Test
    fun lineListShowsFreeBadgesAndPingsAndReturnsTheChoice() {
        signIn(newAccount())
        PrefsHelper.putString("key.xianluid", "1")
        val lines = Robolectric.buildActivity(LineActivity::class.java).setup().get()
        val list = lines.views<ActivityLineBinding>().lineList
        // Waits until all three rows are bound and the third row shows its icon_sorce icon.
        waitFor("pinged lines") { list.childCount == 3 && icon(list.getChildAt(2).findViewById(R.id.ivRight)) == R.mipmap.icon_sorce }
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<View>(id)
        assertEquals(listOf(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), List(3) { row(it, R.id.ivFree).visibility })
        assertEquals(listOf(R.mipmap.icon_gead, R.mipmap.icon_ok), List(2) { icon(row(it, R.id.ivRight)) })
        assertEquals(R.mipmap.icon_select, icon(row(0, R.id.ivSelect)))
        assertEquals("香港 01", lines.views<ActivityLineBinding>().tvCountryName.text.toString())
        // A shorter list replaces the rows shown
        val adapter = list.adapter as LineAdapter
        val all = adapter.items
        // Setting items to a one-element list must shrink the rows, and setting the full list back
        // must restore three.
        adapter.items = mutableListOf(all[0])
        waitFor("one row") { list.childCount == 1 }
        adapter.items = all
        waitFor("rows again") { list.childCount == 3 }
        list.getChildAt(0).performClick()
        // Tapping the line already chosen returns 101. Picking another line returns 102 and stores
        // its id and a free flag of 0.
        assertEquals(101, shadowOf(lines).resultCode)

        val again = Robolectric.buildActivity(LineActivity::class.java).setup().get()
        val list2 = again.views<ActivityLineBinding>().lineList
        waitFor("lines") { list2.childCount == 3 }
        list2.getChildAt(2).performClick()
        assertEquals(102, shadowOf(again).resultCode)
        assertEquals("3", PrefsHelper.getString("key.xianluid", ""))
        assertEquals(0, PrefsHelper.getInt("key.isfree", -1))
    }

    @Test
    fun mainShowsTheChosenLine() {
        val main = main("")
        val views = main.views<ActivityMainBinding>()
        // With no line id, the button opens the line list instead of connecting.
        assertEquals("选择线路", views.tvCountry.text.toString())
        views.buttonGet.performClick()
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(LineActivity::class.java.name, request.intent.component!!.className)
        PrefsHelper.putString("key.line", """[{"id":"2","title":"日本 01","is_free":0,"ping":172}]""")
        PrefsHelper.putString("key.xianluid", "2")
        // Result 102 makes main read the stored line again and show its title.
        shadowOf(main).receiveResult(request.intent, 102, null)
        assertEquals("日本 01", views.tvCountry.text.toString())
    }

    @Test
    fun vipLineWithoutVipShowsTheNoticeAndItsConfirmRefreshes() {
        val main = main("2")
        main.views<ActivityMainBinding>().buttonGet.performClick()
        waitFor("notice") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("VIP线路", shadowOf(dialog).title)
        val message = shadowOf(dialog).message as Spanned
        assertEquals("该线路仅限VIP使用,领取体验时长或选择免费线路", message.toString())
        val span = message.getSpans(0, message.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.RED, span.foregroundColor)
        assertEquals("领取体验时长", message.substring(message.getSpanStart(span), message.getSpanEnd(span)))
        // Blanking key.expire first means the wait below ends only after the confirm's refresh
        // writes it.
        PrefsHelper.putString("key.expire", "")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("refreshed account") { PrefsHelper.getString("key.expire", "") == "VIP未开通" }
        // The notice must not start the VPN service.
        assertTrue(shadowOf(main).nextStartedService == null)
    }

    @Test
    fun connectAndDisconnectFromTheNotification() {
        val main = main("1")
        val views = main.views<ActivityMainBinding>()
        views.buttonGet.performClick()
        connect(main)
        val intent = shadowOf(main).nextStartedService
        // The connect config travels to the service as a JSON string extra.
        val config = JSONObject(intent.getStringExtra("connect_config")!!)
        assertEquals("hk1.shuttle.test", config.getString("server_ip"))
        assertEquals("已连接", views.buttonGet.text.toString())

        // Starting the service with that intent is what runs the core. Its foreground notification
        // carries one Stop action.
        val service = Robolectric.buildService(V2RayVpnService::class.java, intent).create().startCommand(0, 1).get()
        assertTrue(V2RayManager.point.isRunning)
        assertEquals("hk1.shuttle.test:443", V2RayManager.point.domainName)
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("Stop", notification.actions.single().title)

        // Sending Stop must end the loop, stop the service, return the button to idle and leave
        // the stored VPN state false.
        notification.actions.single().actionIntent.send()
        waitFor("stopped") { !V2RayManager.point.isRunning && shadowOf(service).isStoppedBySelf }
        waitFor("idle button") { views.buttonGet.text.toString() == "点击连接" }
        assertFalse(PrefsHelper.getBoolean("key.vpnstate", true))
    }

    @Test
    fun aConfigWithoutItsKeysFailsTheStart() {
        val service = Robolectric.buildService(V2RayVpnService::class.java).create().get()
        // An empty config lacks the required keys, so the start throws before the loop runs or any
        // notification appears.
        assertThrows(JSONException::class.java) { V2RayManager.startLoop("{}") }
        assertFalse(V2RayManager.point.isRunning)
        assertEquals(null, shadowOf(service).lastForegroundNotification)
    }

    @Test
    fun vipEndingWhileConnectedOnAPaidLineDisconnects() {
        val account = newAccount()
        account.vipUntil = System.currentTimeMillis() / 1000 + 60
        val main = main("2", account)
        PrefsHelper.putInt("key.isfree", 0)
        PrefsHelper.putString("key.expire.time", "3")
        main.updateVipCountdown()
        shadowOf(main.mainLooper).idle()
        val views = main.views<ActivityMainBinding>()
        assertTrue(views.tvCountdown.text.startsWith("VIP时长:00:00:0"))
        connect(main)
        assertEquals("已连接", views.buttonGet.text.toString())
        // Ending the account's VIP and then idling four seconds lets the countdown see the expiry
        // while connected.
        account.vipUntil = 0
        shadowOf(main.mainLooper).idleFor(Duration.ofSeconds(4))
        // Expiry on a paid line must show the notice, disconnect and refresh the account to an
        // expire time of 0.
        waitFor("expiry notice") { shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message == "您的VIP已到期,请充值或选择免费线路" }
        assertEquals("点击连接", views.buttonGet.text.toString())
        waitFor("refreshed account") { PrefsHelper.getString("key.expire.time", "") == "0" }
        assertEquals("VIP时长:已到期", views.tvCountdown.text.toString())
    }
}
