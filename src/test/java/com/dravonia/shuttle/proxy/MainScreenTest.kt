/*
 * Robolectric tests of the main screen. Each test registers a new account, signs it in, stores
 * page URLs that point at the shared test server, and builds MainActivity. It then drives the
 * drawer, the prompts, the mode switch and the connection progress through real clicks, touches
 * and looper time. Views are bound again from the activity's content view, so the assertions read
 * the same widgets the screen draws. Prompts are answered through ShadowAlertDialog, and the
 * looper is idled after each answer so queued work runs before the next assertion.
 */
package com.dravonia.shuttle.proxy

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Canvas
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import com.dravonia.shuttle.proxy.base.BaseFragment
import com.dravonia.shuttle.proxy.databinding.ActivityMainBinding
import com.dravonia.shuttle.proxy.databinding.ActivityTestBinding
import helper.MessageDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import utils.PrefsHelper
import java.io.File
import java.time.Duration

/**
 * A BaseFragment that adds nothing to its base except the binding type argument, so the fragment
 * test checks what BaseFragment derives from that argument alone.
 */
class TestFragment : BaseFragment<ActivityTestBinding>()

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * openMain sets these afresh before every test, and the mode-switch test points main and views
     * at a second launch.
     */
    private lateinit var account: apiserver.ApiServer.Account
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    private lateinit var views: ActivityMainBinding

    @Before
    fun openMain() {
        account = newAccount()
        signIn(account)
        // Each page key maps to server.baseUrl + "page/" + the key, so "customer" becomes
        // server.baseUrl + "page/customer", the address the drawer test expects its items to open.
        PrefsHelper.putString("key.urls", JSONObject(listOf("privacy", "share", "pay_record", "customer")
            .associateWith { server.baseUrl + "page/" + it }).toString())
        // The drawer test expects this account id after user= in the pay_record address.
        PrefsHelper.putString("key.user", account.id.toString())
        // setup() takes the activity through create, start and resume, so the screen is live
        // before any test touches it.
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        views = main.views()
    }

    /** Lets the screen's clock run, in steps, as its timers expect. */
    private fun advance(seconds: Int) = repeat(seconds * 10) { shadowOf(main.mainLooper).idleFor(Duration.ofMillis(100)) }

    private fun opened(item: View): Intent {
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees only
        // the start caused by its own click.
        item.performClick()
        return shadowOf(main).nextStartedActivity
    }

    /**
     * Checks the latest alert's message, then clicks the chosen button (positive unless the caller
     * passes BUTTON_NEGATIVE). It idles the main looper so the click's work has run before the
     * caller asserts.
     */
    private fun answer(expectedMessage: String, button: Int = AlertDialog.BUTTON_POSITIVE) {
        val prompt = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(expectedMessage, shadowOf(prompt).message)
        prompt.getButton(button).performClick()
        shadowOf(main.mainLooper).idle()
    }

    @Test
    fun drawerItemsOpenWhatTheyName() {
        views.ivMenu.performClick()
        // The drawer slides in as frames are drawn
        repeat(20) {
            shadowOf(main.mainLooper).idleFor(Duration.ofMillis(50))
            // computeScroll after each 50 ms step moves the drawer's slide on as a drawn frame
            // would. Twenty steps give it one second to finish before isDrawerOpen is checked.
            views.drawerLayout.computeScroll()
        }
        assertTrue(views.drawerLayout.isDrawerOpen(Gravity.LEFT))
        // opened() consumes each started intent, so the items can be checked one after another.
        // tvLeft and tvLeft2 start their own screens, and the next three start WebViewActivity.
        assertEquals(PayListActivity::class.java.name, opened(views.tvLeft).component!!.className)
        assertEquals(AboutActivity::class.java.name, opened(views.tvLeft2).component!!.className)
        // Each triple holds a drawer item, its expected title extra and the path after
        // server.baseUrl. Only pay_record carries the account id, for example user=7 for account
        // 7.
        for ((item, title, url) in listOf(
            Triple(views.tvLeft3, "用户协议", "page/privacy"),
            Triple(views.chongzhijilu, "充值记录", "page/pay_record?user=" + account.id),
            Triple(views.rlKefu, "客服", "page/customer"))) {
            val page = opened(item)
            assertEquals(WebViewActivity::class.java.name, page.component!!.className)
            assertEquals(title, page.getStringExtra("title"))
            assertEquals(server.baseUrl + url, page.getStringExtra("url"))
        }
        // The share item wraps its intent in a chooser. The inner intent's text only has to end
        // with the share page URL, so any text before it passes.
        val chooser = opened(views.tvLeftshare)
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith(server.baseUrl + "page/share"))
    }

    @Test
    fun clearCacheAsksThenClearsUserData() {
        // A file in cacheDir that the clear action is expected to delete.
        val cached = File(main.cacheDir, "page.html").apply { writeText("x") }
        views.tvLeft1.performClick()
        answer("清除用户数据需要重新登录,是否清除?")
        // The token that signIn stored under key.userid must read empty afterwards.
        assertEquals("", PrefsHelper.getString("key.userid", ""))
        assertFalse(cached.exists())
    }

    @Test
    fun logoutAsksThenClearsCredentialsStopsTheProxyAndOpensLogin() {
        // Fakes a finished connection and starts the VIP countdown from a stored expiry of 3, so
        // there is a running countdown to check after the screen closes.
        main.connected = true
        main.progress = 100
        PrefsHelper.putString("key.expire.time", "3")
        main.updateVipCountdown()
        shadowOf(main.mainLooper).idle()
        views.tvLeft4.performClick()
        answer("确定退出当前登录账号吗?")
        assertEquals("", PrefsHelper.getString("key.userid", "x"))
        assertEquals("", PrefsHelper.getString("key.password", "x"))
        // The last broadcast the app sent must carry 4 under the "key" extra, which the test
        // counts as the proxy being told to stop.
        assertEquals(4, shadowOf(RuntimeEnvironment.getApplication()).broadcastIntents.last().getIntExtra("key", 0))
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
        // The closed screen's VIP countdown ends with it
        controller.destroy()
        val countdown = views.tvCountdown.text.toString()
        // Four seconds runs past the stored expiry of 3, so a countdown that kept ticking after
        // destroy would have changed the text.
        advance(4)
        assertEquals(countdown, views.tvCountdown.text.toString())
    }

    /** A finger tap at the view's centre, a touch down and up delivered through the activity's window. */
    private fun tap(view: View) {
        // Window coordinates of the view's top-left corner. Adding half the width and height gives
        // the centre: a 100×40 view at (20, 300) is tapped at (70, 320).
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Both events use down time and event time 0. They go through the activity's
            // dispatchTouchEvent, so the window's normal touch routing delivers them rather than a
            // direct performClick.
            main.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + view.width / 2f, at[1] + view.height / 2f, 0))
        }
        shadowOf(main.mainLooper).idle()
    }

    /** Whether the switch draws itself on: its thumb on the right. */
    private fun drawnOn(): Boolean {
        // A bare Canvas is enough because Robolectric's shadow canvas records draw calls. Circle 0
        // is taken as the thumb, and a centre right of the switch's midpoint means on.
        val canvas = Canvas()
        views.sbCode.draw(canvas)
        return shadowOf(canvas).getDrawnCircle(0).centerX > views.sbCode.width / 2
    }

    @Test
    fun tappingTheModeSwitchFlipsTheModeAndAsksFirstWhileConnected() {
        // Mode 1 (the default) is shown off
        assertFalse(drawnOn())
        tap(views.sbCode)
        // While disconnected, one tap switches straight to mode 2 with no prompt and sets
        // key.accel.
        assertEquals(2, PrefsHelper.getInt("key.raoxingmdoe", 0))
        assertTrue(PrefsHelper.getBoolean("key.accel", false))
        assertTrue(drawnOn())
        // Another start shows the chosen mode and keeps it
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        views = main.views()
        assertEquals(2, PrefsHelper.getInt("key.raoxingmdoe", 0))
        assertTrue(drawnOn())
        // With key.vpnstate true, every tap must prompt first. Cancelling keeps mode 2, the
        // connection flag and the drawn state. Confirming sets mode 1, clears key.accel and
        // key.vpnstate, and draws the switch off.
        PrefsHelper.putBoolean("key.vpnstate", true)
        tap(views.sbCode)
        answer("您当前为已连接状态，如切换加速模式将断开连接", AlertDialog.BUTTON_NEGATIVE)
        assertEquals(2, PrefsHelper.getInt("key.raoxingmdoe", 0))
        assertTrue(PrefsHelper.getBoolean("key.vpnstate", false))
        assertTrue(drawnOn())
        tap(views.sbCode)
        answer("您当前为已连接状态，如切换加速模式将断开连接")
        assertEquals(1, PrefsHelper.getInt("key.raoxingmdoe", 0))
        assertFalse(PrefsHelper.getBoolean("key.accel", true))
        assertFalse(PrefsHelper.getBoolean("key.vpnstate", true))
        assertFalse(drawnOn())
    }

    @Test
    fun reusedMessageDialogShowsAndRunsTheLatestPrompt() {
        // Records which positive action ran, so the first prompt's action can be told apart from
        // the second's.
        val ran = ArrayList<String>()
        val dialog = MessageDialog(main)
        dialog.setTitle("一")
        dialog.setMessage("first")
        dialog.setPositiveButton({ ran.add("first") }, "好")
        dialog.show()
        // The same MessageDialog is shown again with new title, texts and actions. The shown alert
        // must carry only the latest settings, and clicking its positive button must run only the
        // second action.
        dialog.setTitle("二")
        dialog.setMessage("second")
        dialog.setNegativeButton(null, "取消")
        dialog.setPositiveButton({ ran.add("second") }, "确定")
        dialog.show()
        val shown = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("二", shadowOf(shown).title)
        assertEquals("确定", shown.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(main.mainLooper).idle()
        assertEquals(listOf("second"), ran)
        // A third show with no changes brings the dialog back. Its negative button, given a null
        // action, must only close it and run nothing.
        dialog.show()
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(main.mainLooper).idle()
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
        assertEquals(listOf("second"), ran)
    }

    @Test
    fun progressStaysAt99UntilConnectedAndTimesOutToZero() {
        // The layout's IndicatorView attributes
        assertEquals(listOf(5, 3, 6), views.progressbar.run { listOf(largeRadius, smallRadius, spacWidth) })
        // Connecting one second in and then waiting three more seconds must bring the bar to 100
        // and store 100 under mConnectProgress.
        main.showConnecting()
        advance(1)
        main.connected = true
        advance(3)
        assertEquals(100, views.progressbar.progress)
        assertEquals(100, PrefsHelper.getInt("mConnectProgress", 0))

        // Without a connection the bar climbs but holds at 99 after 10 seconds. At 26 seconds in
        // all (10 + 16) it has timed out to 0 and buttonGet is clickable again.
        main.connected = false
        main.showConnecting()
        advance(10)
        assertEquals(99, views.progressbar.progress)
        advance(16)
        assertEquals(0, views.progressbar.progress)
        assertTrue(views.buttonGet.isClickable)
        // The next attempt runs up to 99 again
        main.showConnecting()
        advance(10)
        assertEquals(99, views.progressbar.progress)
    }

    @Test
    fun fragmentGetsTheBindingItsTypeNames() {
        val fragment = TestFragment()
        // commitNow attaches the fragment synchronously, so its view and binding exist for the
        // assertions that follow.
        main.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        assertTrue(fragment.binding is ActivityTestBinding)
        // assertSame requires the fragment's view to be the binding's own root, not a second
        // inflation.
        assertSame(fragment.binding!!.root, fragment.view)
    }
}
