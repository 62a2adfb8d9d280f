/*
 * Base for a VPN connect screen that turns VpnStatus state callbacks into onStateChanged codes and
 * drives two handler-timed progress animations. A listener registered in onCreate records the
 * connection in connected and in a stored preference. tickProgress reads connected to decide
 * whether the bar may finish at 100 or must stall at 99. A stall at 99 arms one 16-second timeout
 * that starts the dots countdown, which drains to 0 and resets for the next attempt. onDestroy and
 * binder death both call release, and onDestroy also clears both handlers' queued tasks.
 */
package com.dravonia.shuttle.proxy.base

import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import com.dravonia.shuttle.proxy.VpnApp
import com.dravonia.shuttle.proxy.utils.ProgressView
import com.google.android.material.button.MaterialButton
import vpn.VpnStatus
import helper.MessageDialog
import utils.PrefsHelper
import java.util.Random

abstract class BaseConnect : BaseActivity(), IBinder.DeathRecipient {
    private val TAG = BaseConnect::class.java.simpleName
    /**
     * Created in onCreate; scheduleDots and scheduleProgress dereference it with !!, so they must
     * only run after onCreate.
     */
    private var handler: Handler? = null
    protected var binder: IBinder? = null
    protected var random: Random? = null
    var connectDialog: MessageDialog? = null
    // A field, not a property: its setter would clash with Activity.setProgress(int)
    @JvmField
    var progress = 0
    private var pendingProgress = 0
    var dotProgress = 100
    /**
     * Written by the state listener and read by tickProgress to pick the step size and whether 100
     * is allowed.
     */
    var connected = false
    private var stopped = false
    private var timeoutPending = true
    /**
     * Built when the activity is constructed; it carries only the 99% timeout task.
     */
    private var timeoutHandler = Handler()
    private var timeoutTask: Runnable? = null
    private var progressTask: Runnable? = null
    private var dotTask: Runnable? = null
    /**
     * Maps VpnStatus states to onStateChanged codes: 1 gives 2, 2 (connected) gives 1, and 4
     * (stopped) gives 3; any other state is ignored.
     */
    var callback: VpnStatus.Listener? = object : VpnStatus.Listener{
        private fun handleState(state: Int) {
            when (state) {
                1 -> this@BaseConnect.onStateChanged(2)
                // connected
                2 -> {
                    connected = true
                    this@BaseConnect.onStateChanged(1)
                    PrefsHelper.putBoolean("key.vpnstate", true)
                    this@BaseConnect.onConnectSuccess()
                }
                // stopped
                4 -> {
                    PrefsHelper.putBoolean("key.vpnstate", false)
                    this@BaseConnect.onStateChanged(3)
                    connected = false
                }
                else -> {
                }
            }
        }

        override fun updateState(state: Int, msg: String) {
            // State changes are re-posted to the app handler, so handleState runs on that
            // handler's thread rather than the caller's.
            VpnApp.applicationHandler.post { handleState(state) }
        }

    }


    /**
     * Reached from both onDestroy and binderDied; the binder null check means unlinkToDeath runs
     * at most once.
     */
    fun release() {
        stopAnimations()
        VpnStatus.removeStateListener(callback)
        callback = null
        if (binder != null) {
            binder!!.unlinkToDeath(this, 0)
            binder = null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        connectDialog = MessageDialog(this)
        connectDialog?.setCancelable(false)
        callback?.let { VpnStatus.addStateListener(it) }
        handler = Handler()
        random = Random()
    }

    /**
     * Clearing both queues stops any pending progress, dots or timeout task from touching views
     * after destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        release()
        handler?.removeCallbacksAndMessages(null)
        timeoutHandler.removeCallbacksAndMessages(null)
    }

    override fun onStart() {
        super.onStart()
        startAnimations()
    }

    override fun onStop() {
        super.onStop()
        stopAnimations()
    }

    fun startAnimations() {}

    fun stopAnimations() {}

    abstract fun onStateChanged(state: Int)
    fun onConnectSuccess() {}
    override fun binderDied() {
        release()
    }

    fun resetDots(dotProgressView: ProgressView, buttonGet: MaterialButton) {
        // Returns the dots view and counters to zero and re-enables the button.
        dotProgressView.progress = 0
        buttonGet.setClickable(true)
        pendingProgress = 0
        dotProgress = 0
        // The attempt is over: the next one runs up to 99 and arms its own timeout
        timeoutPending = true
    }

    fun scheduleDots(dotProgressView: ProgressView, buttonGet: MaterialButton) {
        dotTask = Runnable { tickDots(buttonGet, dotProgressView) }
        // Each dots step waits 20 to 29 ms.
        handler!!.postDelayed(dotTask!!, (random!!.nextInt(10) + 20).toLong())
    }

    private fun tickDots(buttonGet: MaterialButton, progressView: ProgressView) {
        // The button stays unclickable for the whole countdown until resetDots re-enables it.
        buttonGet.setClickable(false)
        // Worked example: from 99 the steps are 95, 91, … 3, then -1 clamped to 0, so 25 ticks
        // (about 0.5 to 0.7 s) end in resetDots.
        dotProgress = dotProgress - 4
        if (dotProgress < 0) {
            dotProgress = 0
        }
        progressView.progress = dotProgress
        if (dotProgress > 0) {
            scheduleDots(progressView, buttonGet)
        }
        if (dotProgress == 0) {
            resetDots(progressView, buttonGet)
        }
    }

    fun scheduleProgress(progressbar: ProgressView, buttonGet: MaterialButton) {
        progressTask = Runnable { tickProgress(progressbar, buttonGet) }
        // Each progress step waits 60 to 99 ms.
        handler!!.postDelayed(progressTask!!, (random!!.nextInt(40) + 60).toLong())
    }

    private fun tickProgress(progressView: ProgressView, buttonGet: MaterialButton) {
        if (stopped) {
            return
        }
        buttonGet.setClickable(false)
        // Overshoot is clamped on the next tick: 98 + 2 = 100 becomes 99 while disconnected, and
        // 97 + 4 = 101 becomes 100 once connected.
        if (progress >= 100) {
            progress = if (connected) 100 else 99
        }
        progressView.progress = progress
        if (progress < 100) {
            if (progress == 99) {
                if (!connected) {
                    progress = 99
                    // A single 16 s timeout is armed per attempt. Clearing timeoutPending also
                    // stops the rescheduling below, so the loop halts at 99 and the dots countdown
                    // follows.
                    if (timeoutPending) {
                        timeoutPending = false
                        timeoutTask = Runnable {
                            dotProgress = 99
                            scheduleDots(progressView, buttonGet)
                        }
                        timeoutHandler.postDelayed(timeoutTask!!, 16000)
                    }
                } else {
                    // Connected at 99: the pending timeout is dropped and one more step reaches
                    // 100.
                    if (timeoutTask != null) timeoutHandler.removeCallbacks(timeoutTask!!)
                    progress = progress + 1
                }
            } else {
                // Below 99 the bar climbs 4 per tick when connected and 2 otherwise. Starting
                // unconnected from 0, it shows 98 on the 50th tick and shows 99 and arms the
                // timeout on the 51st.
                if (connected) {
                    progress = progress + 4
                } else {
                    progress = progress + 2
                }
            }
            if (timeoutPending) {
                scheduleProgress(progressView, buttonGet)
            }
        }
        // Finishing requires connected, so a disconnected bar never passes 99. On finishing, the
        // code records 100, re-enables the button and calls onProgressFinished.
        if (connected && progress >= 100) {
            PrefsHelper.putInt("mConnectProgress", 100)
            buttonGet.setClickable(true)
            onProgressFinished()
        }
    }

    fun onProgressFinished() {

    }
}
