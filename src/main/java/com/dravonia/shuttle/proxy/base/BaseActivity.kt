/*
 * Base for activities that draw edge to edge. Before any content exists it builds a non-cancelable
 * loading dialog, drops the title bar, makes the status and navigation bars transparent with
 * content laid out beneath them, and then sets the subclass's ViewBinding root as the content. The
 * navigation bar is painted black only when a reflective height check finds one.
 */
package com.dravonia.shuttle.proxy.base

import android.graphics.Color
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import helper.LoadingDialog
import java.lang.reflect.Method

abstract class BaseActivity : AppCompatActivity() {
    /**
     * Null until onCreate builds it.
     */
    var loadingDialog: LoadingDialog? = null

    abstract fun getBindView(): ViewBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadingDialog = LoadingDialog(this)
        loadingDialog?.setCancelable(false)
        loadingDialog?.setLoadingText("加载中")
        // requestFeature must come before setContentView, which is why the binding is attached
        // last.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        this.window.run {
            clearFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            statusBarColor = Color.TRANSPARENT
            navigationBarColor = Color.TRANSPARENT
            // Replaces the flags set just above rather than adding to them, so only the light
            // status bar and layout fullscreen flags remain.
            decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            if (hasNavigationBar()) {
                navigationBarColor = Color.BLACK
            }
        }
        // getBindView is called once, here, and its root becomes the content view.
        val contentView: View = getBindView().root
        setContentView(contentView)
    }

    // A navigation bar is present when the real display height differs from the usable height.
    fun hasNavigationBar(): Boolean {
        val wm = windowManager
        val metrics = DisplayMetrics()
        val windowDm: Display = wm.defaultDisplay
        return try {
            val displayClass = Class.forName("android.view.Display")
            val method: Method = displayClass.getMethod("getRealMetrics", metrics.javaClass)
            // getRealMetrics fills metrics with the full display size; any failure lands in the
            // catch and reports no bar, leaving the navigation bar transparent.
            method.invoke(windowDm, metrics)
            metrics.heightPixels != wm.defaultDisplay.height
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
