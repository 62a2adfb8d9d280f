/*
 * Shows the list of selectable lines, loads it from the server and reports the user's choice back
 * to the calling screen as an activity result. onCreate reads the stored line id, then fetchLines
 * runs request 1003. Both the success and failure paths end in showLineList, which builds the
 * adapter from LineRepository and marks the stored line. Background threads ping the lines and
 * post a latency value to the handler, which swaps the signal icon on the main thread.
 */
package com.dravonia.shuttle.proxy

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import com.dravonia.shuttle.proxy.adapter.LineAdapter
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityLineBinding
import com.dravonia.shuttle.proxy.mode.XianLu
import listener.ItemClickListener
import network.ApiCallback
import network.HttpRequest
import utils.AppUtils
import utils.LineRepository
import utils.PrefsHelper
import org.json.JSONObject
import kotlin.concurrent.thread

@Suppress("DEPRECATION")
class LineActivity : BaseActivity() {
    /**
     * Assigned in getBindView; onCreate reads it after super.onCreate, so the lateinit field must
     * be set by then or the access throws.
     */
    private lateinit var binding: ActivityLineBinding

    private var adapter: LineAdapter? = null

    /**
     * Loaded in onCreate only when a line id is stored, so it stays null when no line is selected.
     */
    private var animation: Animation? = null
    /**
     * The stored id of the chosen line, or empty if none; showLineList compares each line's id
     * against it to find the one to highlight.
     */
    private var lineId: String = ""
    /**
     * Set only by a list click, just before the result is decided and the screen finishes.
     */
    private var selectedLine: XianLu? = null
    fun getSelectedLine(): XianLu? {
        return selectedLine
    }

    fun setSelectedLine(line: XianLu?) {
        selectedLine = line
    }

    // Picks the signal icon from the measured latency; -1 means unreachable
    @SuppressLint("HandlerLeak")
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Bands: exactly -1 gives img_line_net3, up to 150 gives net7, above 150 and below 250
            // gives net8, and 250 or more gives net9. For example, 100 gives net7 and 300 gives
            // net9. Every band except -1 cancels the animation with !!, so it must have been
            // loaded.
            if (msg.what == 1) {

                val ping = msg.obj as Float
                if (ping == -1f) {
                    binding.ivRight.setImageResource(R.mipmap.img_line_net3)
                } else if (ping <= 150 && ping != -1f) {
                    binding.ivRight.setImageResource(R.mipmap.img_line_net7)
                    binding.ivRight.clearAnimation()
                    animation!!.cancel()
                } else if (ping > 150 && ping < 250) {
                    binding.ivRight.setImageResource(R.mipmap.img_line_net8)
                    animation!!.cancel()
                    binding.ivRight.clearAnimation()
                } else if (ping >= 250) {
                    binding.ivRight.setImageResource(R.mipmap.img_line_net9)
                    animation!!.cancel()
                    binding.ivRight.clearAnimation()
                }
            }
        }
    }

    /**
     * The loading dialog is dismissed on both outcomes, so it never stays open after the request
     * returns.
     */
    fun fetchLines() {
        loadingDialog!!.show()
        val request =
            HttpRequest(1003, object : ApiCallback {

                override fun onFailure(code: Int, message: String?) {
                    if (message != null) {
                        AppUtils.showToast(this@LineActivity, message)
                    }
                    loadingDialog!!.dismiss()
                    showLineList()
                }

                override fun onSuccess(code: Int, data: String?) {
                    if (data != null) {
                        Log.e("aaa", data)
                    }
                    val json = JSONObject(data)
                    val lineData = json.getString("data")
                    // The raw "data" string is saved under "key.line" before showLineList rebuilds
                    // the list.
                    PrefsHelper.putString("key.line", lineData)
                    loadingDialog!!.dismiss()
                    showLineList()
                }
            }, null)
        request.execute()
    }

    /**
     * Called from a worker thread, this hands a fixed 100.0f to the handler through a what=1
     * Message, so the icon changes on the handler's thread and falls in the up-to-150 band.
     */
    fun sendProgressUpdate(line: XianLu) {
        val msg = Message.obtain()
        msg.what = 1
        msg.obj = 100.0f
        handler.sendMessage(msg)

    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.flBack.setOnClickListener(::onBackClick)
        lineId = PrefsHelper.getString("key.xianluid", "").toString()
        // With no stored id, the header shows a prompt instead of a line title and no animation is
        // loaded.
        if (lineId.isEmpty()) {
            binding.tvCountryName.text = "请选择线路"
        } else {
            animation = AnimationUtils.loadAnimation(this, R.anim.loading)
            animation!!.interpolator = LinearInterpolator() //匀速
        }
        fetchLines()

    }

    override fun getBindView(): ViewBinding {
        binding = ActivityLineBinding.inflate(layoutInflater)
        return binding
    }

    /**
     * Does nothing when the repository returns no lines. Otherwise it creates a new adapter on
     * each call, so a second call replaces the earlier one.
     */
    fun showLineList() {
        val lines = LineRepository.getLines()
        if (lines.size > 0) {
            binding.lineList.setLayoutManager(LinearLayoutManager(this))
            adapter = LineAdapter()
            binding.lineList.adapter = adapter
            for (line in lines) {
                // The matching line gets its title in the header and selector=true before the
                // items are handed to the adapter, so the adapter sees the mark.
                if (line.id.equals(lineId)) {
                    binding.tvCountryName.text = line.title
                    line.selector = true
                    thread {
                        sendProgressUpdate(line)
                    }
                }
            }
            adapter!!.items = lines
            adapter!!.setOnItemClickListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    val line = lines[position]
                    setSelectedLine(line)
                    // Choosing the line that is already stored returns 101 and leaves the prefs
                    // alone. A different line saves its id and is_free and returns 102. Either
                    // way, finish sends the result to the caller.
                    if (PrefsHelper.getString("key.xianluid", "") == getSelectedLine()!!.id.toString()) {
                        setResult(101)
                    } else {
                        PrefsHelper.putString("key.xianluid", getSelectedLine()!!.id.toString())
                        PrefsHelper.putInt("key.isfree", getSelectedLine()!!.is_free)
                        setResult(102)

                    }
                    finish()
                }
            })
            // pingAll runs off the main thread. It reads the adapter through getAdapter after the
            // adapter has been assigned above.
            thread { getAdapter()!!.pingAll() }
        }
    }

    fun getAdapter(): LineAdapter? {
        return adapter
    }


}
