/*
 * Shows the plans fetched from the server in a list and lets the user pay for the chosen one
 * through a bottom popup whose buttons are built from server-provided pay types. A click records
 * payTypeId, and submitPay sends it with the selected plan. onPayResponse then reads the reply's
 * call_type and opens a web page, WeChat Pay or Alipay. Each channel's result, whether from the
 * WeChat callback, the Alipay handler or onActivityResult, reaches submitOrder. submitOrder
 * confirms the order number and opens the success screen. Shared state is payTypeId, selectedData,
 * orderNum for Alipay and pendingOrder for the web page.
 */
package com.dravonia.shuttle.proxy

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import com.alipay.sdk.app.PayTask
import com.allpayx.sdk.util.PayResult
import com.dravonia.shuttle.proxy.adapter.PayAdapter
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityPaylistBinding
import com.dravonia.shuttle.proxy.mode.PayMode
import com.dravonia.shuttle.proxy.mode.PayTypeBean
import com.dravonia.shuttle.proxy.mode.WXModel
import com.google.gson.Gson
import com.payssion.android.sdk.model.PayResponse
import listener.ItemClickListener
import network.ApiCallback
import network.HttpRequest
import network.RequestParam
import wxpay.WechatPayHelper
import utils.AppUtils
import org.json.JSONException
import org.json.JSONObject

class PayListActivity  : BaseActivity() {
    private lateinit var binding: ActivityPaylistBinding;
    /**
     * Set by a popup button just before submitPay sends it as pay_type_id. onActivityResult also
     * checks it for the values 25 and 26.
     */
    var payTypeId: Int = 0

    /**
     * Never reassigned in this class, so it stays 0 and loadPayModes always preselects the first
     * plan.
     */
    private var selectedIndex: Int = 0

    /**
     * Null until plans load or a row is clicked; in that case submitPay sends a null package_id.
     */
    private var selectedData: PayMode.Data? = null

    /**
     * A new window is built on every showPayMenu call, so this refers only to the latest one.
     */
    var popupWindow: PopupWindow? = null

    /**
     * Stays empty if loadPayTypes fails, and the popup then opens with no buttons.
     */
    var payTypes: MutableList<PayTypeBean>? = ArrayList()
    private var payModes: MutableList<PayMode.Data>? = ArrayList()

    private var adapter: PayAdapter? = null

    /**
     * Order number from a webview reply, kept for the requestCode 201 branch of onActivityResult.
     */
    var pendingOrder: String = ""

    /**
     * Written by startAlipay before its worker thread starts, so the handler reads the number of
     * the same order.
     */
    private var orderNum: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initViews must come first, because the loadPayModes callback dereferences the adapter
        // with !!. Both requests run at once, and pay types are only read when the popup opens.
        initViews();
        loadPayTypes();
        loadPayModes();
    }

    override fun getBindView() : ViewBinding {
        // Assigns binding as a side effect; initViews reads binding, so this must have run before
        // it.
        binding = ActivityPaylistBinding.inflate(layoutInflater);
        return binding;
    }

    private fun initViews() {
        binding.flBack.setOnClickListener { finish() };
        binding.btPay.setOnClickListener {
            showPayMenu()
        }
        binding.rlList.layoutManager = LinearLayoutManager(this)
        adapter = PayAdapter()
        adapter!!.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // Only records the selection. The position indexes payModes, which holds the same
                // items handed to the adapter.
                setSelectedData(payModes!!.get(position))
            }
        })
        binding.rlList.adapter = adapter
    }

    fun showPayMenu() {
        val popupView = layoutInflater.inflate(R.layout.layout_bottom_paymenu, null);
        // Focusable with a background drawable set, so touches outside the popup dismiss it and
        // trigger the alpha reset.
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow!!.setAnimationStyle(R.style.PopupAnimation)
        popupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popupWindow!!.showAtLocation(binding.root, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0);
        // Dims the activity window behind the popup; the dismiss listener restores full opacity.
        setWindowAlpha(0.5f);
        popupWindow!!.setOnDismissListener {
            setWindowAlpha(1.0f);
        }

        // Returns false, so the touch is not consumed and child buttons still receive it.
        popupView.setOnTouchListener { v, event ->
            return@setOnTouchListener false
        }

        val ll: LinearLayout = popupView.findViewById(R.id.ll)
        // Adds one button per pay type in server order. A callType other than webview, wechatpay
        // or alipay gets no button.
        for (payType in payTypes.orEmpty()) {
            when (payType.callType) {
                "webview" -> {
                    lateinit var button : AppCompatButton
                    // For webview types only the logo picks the button style: "wechat", "paypal",
                    // or the Alipay style for any other value.
                    if (payType.logo == "wechat"){
                        button = layoutInflater.inflate(R.layout.button_wechat_pay, null) as AppCompatButton;
                    }else if (payType.logo == "paypal"){
                        button = layoutInflater.inflate(R.layout.button_paypal_pay, null) as AppCompatButton;
                    }else{
                        button = layoutInflater.inflate(R.layout.button_alipay, null) as AppCompatButton;
                    }
                    button.setText(payType.title);
                    button.setOnClickListener {
                        popupWindow!!.dismiss()
                        // The id arrives as a string; a non-numeric id makes toInt throw inside
                        // the click handler.
                        payTypeId = payType.id.toInt();
                        submitPay()
                    }
                    ll.addView(button);
                }
                "wechatpay" -> {
                    val button = layoutInflater.inflate(R.layout.button_wechat_pay, null) as AppCompatButton;
                    button.setText(payType.title);
                    button.setOnClickListener {
                        popupWindow!!.dismiss()
                        payTypeId = payType.id.toInt();
                        submitPay()
                    }
                    ll.addView(button);
                }
                "alipay" -> {
                    val button = layoutInflater.inflate(R.layout.button_alipay, null) as AppCompatButton;
                    button.setText(payType.title);
                    button.setOnClickListener {
                        popupWindow!!.dismiss()
                        payTypeId = payType.id.toInt();
                        submitPay()
                    }
                    ll.addView(button);
                }
            }
        };

    }

    /**
     * Replaces payTypes only when data.list_new is non-empty, so an empty list keeps earlier
     * entries. Parse errors are printed and otherwise ignored.
     */
    private fun loadPayTypes() {
        val apiCallback = object : ApiCallback{
            override fun onFailure(code: Int, msg: String?) {
                msg?.apply {
                    AppUtils.showToast(this@PayListActivity, this)
                }
            }

            override fun onSuccess(code: Int, msg: String?) {
                try {
                    val jsonObject = JSONObject(msg)
                    val data = jsonObject.getJSONObject("data")
                    val list_new = data.getJSONArray("list_new")
                    if (list_new.length() > 0) {
                        payTypes?.clear();
                        for (i in 0 until list_new.length()) {
                            val item = list_new.getJSONObject(i);
                            // The third and fourth positional arguments are call_type and title.
                            val payType = PayTypeBean(id = item.getString("id"), logo = item.getString("logo"), item.getString("call_type"), item.getString("title"));
                            payTypes?.add(payType);
                        }
                    }
                }catch (e : Exception){
                    e.printStackTrace();
                }
            }
        }
        HttpRequest(1011, apiCallback, null).execute();
    }

    /**
     * Shows the loading dialog, and both callbacks dismiss it. On success the Gson-parsed list
     * replaces payModes, gets a preselected entry and is given to the adapter.
     */
    private fun loadPayModes() {
        loadingDialog?.show()
        val apiCallback = object : ApiCallback {
            override fun onFailure(code: Int, msg: String?) {
                msg?.also {
                    AppUtils.showToast(this@PayListActivity, it)
                }
                loadingDialog?.dismiss()
            }

            override fun onSuccess(code: Int, msg: String?) {
                loadingDialog?.dismiss()
                val payMode = Gson().fromJson(msg, PayMode::class.java);
                getPayModes()?.clear()
                getPayModes()!!.addAll(payMode.data);
                // With 3 plans and index 0, 3 > 0 selects the first plan and marks its selector
                // flag. With no plans, 0 > 0 fails and selectedData stays null.
                if (getPayModes()!!.size > getSelectedIndex()) {
                    setSelectedData(getPayModes()!!.get(getSelectedIndex()))
                    getPayModes()!!.get(getSelectedIndex()).selector = true
                }
                getAdapter()!!.items = getPayModes()!!;
            }
        };
        HttpRequest(1007, apiCallback, null).execute();
    }

    fun startWechatPay(param: WXModel.Data.Param.PayParam, orderNo: String){
        // A null order number from the callback skips confirmation; otherwise the order is
        // submitted.
        WechatPayHelper.getInstance(this).pay(param, orderNo, object : WechatPayHelper.PayCallback {
            override fun onResult(orderNo: String?) {
                orderNo?.also {
                    submitOrder(it);
                }
            }
        });
    }

    fun startAlipay(ordernum : String, orderString: String) {
        orderNum = ordernum;
        // payV2 blocks, so it runs on a separate thread and hands its result back through handler.
        Thread { runAlipay(this@PayListActivity, orderString) }.start();
    }

    @SuppressLint("HandlerLeak")
    val handler : Handler = @SuppressLint("HandlerLeak")
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can touch the UI in submitOrder.
     */
    object : Handler() {
        override fun handleMessage(msg: Message) {
            val result = PayResult(msg.obj.toString())
            // payV2 returns a map; resultStatus is read from it and becomes null if the object is
            // not a map.
            val resultStatus = (msg.obj as? Map<*, *>)?.get("resultStatus")?.toString()
            // Only the statuses "9000" and "8000" confirm the order. Any other status ends
            // silently, and the loading dialog is left as submitPay's callback set it.
            if (resultStatus == "9000" || resultStatus == "8000") {
                submitOrder(getOrderNum())
            }
        }
    }

    private fun runAlipay(activity: PayListActivity, orderString: String) {
        val alipay = PayTask(activity)
        val result = alipay.payV2(orderString, true)
        val msg = Message()
        // The what value is not checked by handler.
        msg.what = 1
        msg.obj = result
        activity.handler.sendMessage(msg)
    }

    /**
     * A success reply goes to onPayResponse, which dismisses the loading dialog; a failure shows
     * the message and dismisses it here.
     */
    fun submitPay() {
        loadingDialog?.show()
        val params = ArrayList<RequestParam>();
        params.add(RequestParam("package_id", getSelectedData()?.id));
        params.add(RequestParam("pay_type_id", payTypeId));
        val apiCallback = object : ApiCallback {
            override fun onFailure(code: Int, msg: String?) {
                msg?.also {
                    AppUtils.showToast(this@PayListActivity, it)
                }
                loadingDialog?.dismiss()
            }

            override fun onSuccess(code: Int, msg: String?) {
                onPayResponse(msg);
            }
        };
        HttpRequest(1008, apiCallback, params).execute();
    }



    /**
     * Takes Any because callers pass order numbers from several sources. The value is sent
     * unchanged as order_no.
     */
    fun submitOrder(orderNo: Any) {
        loadingDialog?.show()
        val params = ArrayList<RequestParam>();
        params.add(RequestParam("order_no", orderNo));
        val apiCallback = object : ApiCallback {
            override fun onFailure(code: Int, msg: String?) {
                msg?.also {
                    AppUtils.showToast(this@PayListActivity, it)
                }
                loadingDialog?.dismiss()
            }

            override fun onSuccess(code: Int, msg: String?) {
                loadingDialog?.dismiss()
                AppUtils.startActivity(this@PayListActivity, PaySuccessActivity::class.java,
                    "pay_info" to "${getSelectedData()?.name} \n $${getSelectedData()?.money}"
                )
                finish();
            }
        };
        HttpRequest(1009, apiCallback, params).execute();
    }

    fun onPayResponse(msg: String?) {
        try {
            // Dismissed before parsing, so a malformed reply still closes the dialog even though
            // the exception is only printed.
            loadingDialog?.dismiss()
            val jsonObject = JSONObject(msg)
            val data = jsonObject.getJSONObject("data")
            val call_type = data.getString("call_type")
            // An unknown call_type does nothing, leaving the user on this screen.
            when (call_type) {
                "webview" -> {
                    val url = data.getJSONObject("param").getString("url")
                    val title = data.getString("package") // 套餐名称
                    pendingOrder = data.getString("order_no")
                    WebViewActivity.start(this, title, url!!)
                }

                "wechatpay" -> {
                    // WeChat fields sit two levels down, at data.param.param; each is read as a
                    // string even if the server sends a number.
                    val json = data.getJSONObject("param").getJSONObject("param")
                    val appId = json.getString("appId")
                    val nonceStr = json.getString("nonceStr")
                    val packageValue = json.getString("packageValue")
                    val partnerId = json.getString("partnerId")
                    val prepayId = json.getString("prepayId")
                    val sign = json.getString("sign")
                    val timeStamp = json.getString("timeStamp")
                    val payParam = WXModel.Data.Param.PayParam(appId, nonceStr, packageValue, partnerId, prepayId, sign, timeStamp)
                    val orderNum = data.getString("order_no")
                    startWechatPay(payParam, orderNum)
                }
                "alipay" -> {
                    val orderNum = data.getString("order_no")
                    val param = data.getJSONObject("param")
                    // For Alipay, data.param.param holds the whole order string passed to payV2.
                    val orderString = param.getString("param")
                    startAlipay(orderNum, orderString)
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The branches are independent checks, not else-if. For requestCode 100 with resultCode 200,
     * the payTypeId branch runs, then the last block sees a code other than 770 and dismisses the
     * dialog again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 201) {
            // Runs for any resultCode, including cancellation, submitting the stored order number.
            submitOrder(pendingOrder)
        }
        if (requestCode == 199 && data?.extras != null) {
            val bundle = data.extras
            val result = bundle!!.getString("pay_result")
            try {
                val resultObj = JSONObject(result)
                // Only state "success" submits the order; any other state just dismisses the
                // dialog.
                when (resultObj.getString("state")) {
                    "success" -> {
                        val orderNum = resultObj.getString("orderNum")
                        submitOrder(orderNum)
                    }
                }
                loadingDialog?.dismiss()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        if (requestCode == 100 && resultCode == 200) {
            if (payTypeId == 25) {
                // Throws if no Intent comes back, since data is dereferenced with !!.
                val bundle = data!!.extras
                val result = bundle!!.getString("pay_result")
                try {
                    val resultObj = JSONObject(result)
                    when (resultObj.getString("state")) {
                        "success" -> {
                            val orderNum = resultObj.getString("orderNum")
                            submitOrder(orderNum)
                        }
                    }
                    loadingDialog?.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            } else if (payTypeId == 26) {
                val bundle = data!!.extras
                val result = bundle!!.getString("pay_result")
                try {
                    val resultObj = JSONObject(result)
                    when (resultObj.getString("state")) {
                        "success" -> {
                            val orderNum = resultObj.getString("orderNum")
                            submitOrder(orderNum)
                        }
                    }
                    loadingDialog?.dismiss()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        if (requestCode == 100) {
            if (resultCode == 770) {
                // 支付结果返回
                if (data != null) {
                    // A missing or differently typed extra yields null through the nullable cast,
                    // and nothing is submitted.
                    val payResponse = data.getSerializableExtra("data") as PayResponse?;
                    if (payResponse != null) {
                        submitOrder(payResponse.orderId);
                    }
                }
            } else {
                loadingDialog?.dismiss()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the WeChat helper obtained in startWechatPay when the activity is destroyed.
        WechatPayHelper.release()
    }

    fun setSelectedData(data: PayMode.Data) {
        selectedData = data
    }

    fun getPayModes(): MutableList<PayMode.Data>? {
        return payModes
    }

    fun getSelectedData(): PayMode.Data? {
        return selectedData
    }

    fun getSelectedIndex(): Int {
        return selectedIndex
    }

    fun getAdapter(): PayAdapter? {
        return adapter
    }

    fun getOrderNum(): String {
        return orderNum
    }

    fun setWindowAlpha(alpha : Float){
        // The attributes are written back because changing the alpha field alone does not update
        // the window.
        val lp = window.attributes;
        lp.alpha = alpha;
        window.attributes = lp;
    }

}
