/*
 * Robolectric tests of buying a package. Each test signs in a new account, opens PayListActivity
 * and waits, with real time passing for the request threads, until the shared test server's three
 * packages and three pay types have loaded. Paying goes through the pay menu popup. Each channel
 * must start no PaySuccessActivity while the server still has the order unpaid, and the web-page
 * channel must open PaySuccessActivity once the server marks the order paid. The last tests cover
 * WebViewActivity's pay bridge and the splash screen's update download.
 */
package com.dravonia.shuttle.proxy

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.alipay.sdk.app.PayTask
import com.dravonia.shuttle.proxy.databinding.ActivityPaylistBinding
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import utils.PrefsHelper
import wxpay.WechatPayHelper

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @After
    fun unpaidAgain() {
        // resultStatus is a shared static that tests change. Putting back 6001, the value it
        // starts with, keeps a test that set 9000 from making later tests' Alipay payments
        // succeed.
        PayTask.resultStatus = "6001"
    }

    private fun payList(): PayListActivity {
        signIn(newAccount())
        val payList = Robolectric.buildActivity(PayListActivity::class.java).setup().get()
        // Waits on both the rows and payTypes, since the tests below need the packages and all
        // three pay buttons.
        waitFor("packages and pay types") {
            payList.views<ActivityPaylistBinding>().rlList.childCount == 3 && payList.payTypes!!.size == 3
        }
        return payList
    }

    /** Opens the pay menu and taps the button of one pay type. */
    private fun pay(payList: PayListActivity, title: String) {
        payList.views<ActivityPaylistBinding>().btPay.performClick()
        // The pay menu is the latest PopupWindow shown in the application. Its buttons sit in
        // R.id.ll in the order PayPal, WeChat Pay, Alipay.
        val menu = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val buttons = menu.contentView.findViewById<LinearLayout>(R.id.ll)
        assertEquals(listOf("PayPal", "微信支付", "支付宝"), texts(buttons))
        (0 until buttons.childCount).map { buttons.getChildAt(it) as Button }.first { it.text == title }.performClick()
    }

    private fun toastAfterOrder(payList: PayListActivity, toast: String) {
        // After the toast appears, checks that the next queued start, which peek leaves in place,
        // is not PaySuccessActivity. No start at all also passes, because null differs from the
        // name.
        waitFor(toast) { ShadowToast.getTextOfLatestToast() == toast }
        assertTrue(shadowOf(payList).peekNextStartedActivity()?.component?.className != PaySuccessActivity::class.java.name)
    }

    @Test
    fun listShowsPackagesAndTheFirstIsChosen() {
        val payList = payList()
        val rows = payList.views<ActivityPaylistBinding>().rlList
        // The first row shows the first package and its price, and its check mark uses
        // icon_selecte.
        assertEquals(listOf("月卡", "$ 9.99"), texts(rows.getChildAt(0)))
        assertEquals(R.mipmap.icon_selecte, shadowOf((rows.getChildAt(0).findViewById<android.widget.ImageView>(R.id.ivChack)).drawable).createdFromResId)
        // Clicking the third row must make its package the selected one.
        rows.getChildAt(2).performClick()
        assertEquals("年卡", payList.getSelectedData()!!.name)
        // A pay page closed with back brings no result back: the list stays
        val page = Intent(payList, WebViewActivity::class.java)
        payList.startActivityForResult(page, 199)
        shadowOf(payList).receiveResult(page, Activity.RESULT_CANCELED, null)
        assertTrue(!payList.isFinishing)
    }

    @Test
    fun webPageOrderIsUnpaidUntilPaidThenOpensPaySuccess() {
        val payList = payList()
        pay(payList, "PayPal")
        // The page is started for a result, and Robolectric records it in two queues.
        // nextStartedActivityForResult pops it from one and nextStartedActivity from the other, so
        // the later peek waits for a new start.
        waitFor("payment page") { shadowOf(payList).peekNextStartedActivityForResult() != null }
        val page = shadowOf(payList).nextStartedActivityForResult
        shadowOf(payList).nextStartedActivity
        assertEquals(201, page.requestCode)
        // The page address is server.baseUrl + "pay/" + the pending order, so order A1 opens
        // pay/A1.
        assertEquals(server.baseUrl + "pay/" + payList.pendingOrder, page.intent.getStringExtra("url"))
        // Returning with result code 0 while the order is unpaid must bring the unpaid toast and
        // no success screen.
        shadowOf(payList).receiveResult(page.intent, 0, null)
        toastAfterOrder(payList, "订单未支付")

        // Once the server marks the order paid, result code 201, the code the pay bridge sets,
        // must lead to PaySuccessActivity.
        server.markPaid(payList.pendingOrder)
        shadowOf(payList).receiveResult(page.intent, 201, null)
        waitFor("pay success") { shadowOf(payList).peekNextStartedActivity() != null }
        // Resetting the expiry to 0 means the wait below can only pass on a value written after
        // the purchase.
        PrefsHelper.putString("key.expire.time", "0")
        val success = follow(payList, PaySuccessActivity::class.java).get()
        assertEquals("月卡 \n $9.99", success.views<com.dravonia.shuttle.proxy.databinding.ActivityPaysuccessBinding>().tvPaydes.text.toString())
        // 29 × 86,400 = 2,505,600 seconds, so the wait passes once the stored expiry exceeds 29
        // days.
        waitFor("refreshed VIP") { PrefsHelper.getString("key.expire.time", "0")!!.toLong() > 29 * 86_400 }
    }

    @Test
    fun wechatOrderStaysUnpaid() {
        val payList = payList()
        pay(payList, "微信支付")
        // The loading dialog closing marks the order request as done. Nothing may be started,
        // since this payment is handed to WeChat.
        waitFor("order sent to WeChat") { !payList.loadingDialog!!.isShowing }
        assertNull(shadowOf(payList).peekNextStartedActivity())
        // WeChat reporting success has the order checked: the server still has it unpaid
        WechatPayHelper.getInstance(payList).onResp(PayResp().apply { errCode = 0 })
        toastAfterOrder(payList, "订单未支付")
    }

    @Test
    fun alipayOrderStaysUnpaid() {
        val payList = payList()
        pay(payList, "支付宝")
        waitFor("order sent to Alipay") { !payList.loadingDialog!!.isShowing }
        // The 200 ms real sleep and the idle give background work time to post its result. A 6001
        // answer must bring neither a started screen nor a toast.
        Thread.sleep(200)
        shadowOf(payList.mainLooper).idle()
        assertNull(shadowOf(payList).peekNextStartedActivity())
        assertNull(ShadowToast.getTextOfLatestToast())
        // With 9000 the stub reports a payment. The second payment must still end in the unpaid
        // toast, since the server never marked the order paid.
        PayTask.resultStatus = "9000"
        pay(payList, "支付宝")
        toastAfterOrder(payList, "订单未支付")
    }

    @Test
    fun webPageReportsPaySuccessAndHandsPaymentLinksOn() {
        // Built with only a title extra, no url.
        val page = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("title", "支付")).setup().get()
        val webView = page.findViewById<android.webkit.WebView>(R.id.webView)
        // shouldOverrideUrlLoading must claim an alipays: link and show the failure toast here.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"))
        assertEquals("支付唤起失败", ShadowToast.getTextOfLatestToast())
        // Calling the JavaScript bridge directly must set result code 201 and finish the page.
        // That is the code PayListActivity treats as paid in the web-page test.
        WebViewActivity.JsBridge(page).paySuccess()
        assertEquals(201, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
    }

    @Test
    fun upgradeDownloadsThePackageAndOpensTheInstaller() {
        // Stops the shared server and starts one on the same port that reports version 9.0.0, so
        // the splash screen sees a newer release. The finally block restores the shared server for
        // later tests.
        server.stop()
        val newer = apiserver.ApiServer(server.port, latestVersion = "9.0.0").start()
        try {
            val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
            waitFor("update prompt") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
            val prompt = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("新版本 9.0.0 已发布", shadowOf(prompt).message)
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // The installer start is expected on the application's shadow, not the splash
            // activity's.
            waitFor("installer") { shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null }
            val installer = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, installer.action)
            assertEquals("application/vnd.android.package-archive", installer.type)
            val apk = java.io.File(splash.filesDir, "Shuttle.apk")
            // The downloaded file must hold exactly the body "package 9.0.0".
            assertEquals("package 9.0.0", apk.readText())
        } finally {
            newer.stop()
            server.start()
        }
    }
}
