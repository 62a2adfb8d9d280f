/*
 * Hosts a WebView that loads the "url" extra under the "title" header, shows load progress in a
 * bar and passes payment-app links to installed apps. Page scripts can call the bridge registered
 * as GTCInterface. Its paySuccess sets result code 201 and closes the activity, which pairs with
 * the request code 201 used by start. The binding is created in getBindView and must exist before
 * onCreate touches the views.
 */
package com.dravonia.shuttle.proxy

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.viewbinding.ViewBinding
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityWebViewBinding
import utils.AppUtils

class WebViewActivity : BaseActivity() {
    private lateinit var binding: ActivityWebViewBinding
    /**
     * Read lazily from the launching intent on first access, and null when the extra is absent.
     */
    private val pageUrl: String? by lazy {
        intent.getStringExtra("url")
    }
    private val pageTitle: String? by lazy {
        intent.getStringExtra("title")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Relies on binding having been assigned by getBindView before super.onCreate returns,
        // since the lateinit is set only there.
        binding.flBack.setOnClickListener(this::onBackClick)
        binding.tvTitle.text = pageTitle
        val webSettings = binding.webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.loadWithOverviewMode = false
        webSettings.saveFormData = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_DEFAULT
        webSettings.useWideViewPort = true
        binding.webView.setInitialScale(100)
        webSettings.javaScriptEnabled = true
        webSettings.blockNetworkImage = false
        webSettings.domStorageEnabled = true
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSettings.setSupportMultipleWindows(true)
        // Exposes only JsBridge's @JavascriptInterface methods to page scripts, under the global
        // name GTCInterface.
        binding.webView.addJavascriptInterface(JsBridge(this), "GTCInterface")
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        webSettings.textZoom = 100

        // Copies page progress, from 0 to 100, into the loading bar.
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                binding.loading.progress = newProgress
            }
        }
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                binding.loading.visibility = View.GONE
            }

            // Returning true stops the WebView from navigating, and returning false lets it load
            // every other URL itself.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Hand payment app schemes over to the installed app
                if (url != null && (url.startsWith("alipays://") || url.startsWith("weixin://"))) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    // Checks that an installed activity can handle the scheme before launching, so
                    // startActivity does not throw ActivityNotFoundException.
                    if (view?.context?.packageManager?.let { intent.resolveActivity(it) } != null) {
                        startActivity(intent)
                        return true
                    } else {
                        AppUtils.showToast(this@WebViewActivity, "支付唤起失败")
                        // Stay on the page: the WebView can't load the app's scheme itself
                        return true
                    }
                }
                return false
            }
        }
        // With no url extra nothing is loaded and the page stays blank.
        pageUrl?.let {
            binding.webView.loadUrl(it)
        }
    }

    companion object {
        /**
         * Launches for result with request code 201, so the caller's onActivityResult can match it
         * against the 201 result set by paySuccess.
         */
        fun start(
            context: Activity,
            title: String,
            url: String,
        ) {
            context.startActivityForResult(Intent(context, WebViewActivity::class.java).putExtra("title", title).putExtra("url", url), 201)
        }
        fun startWithParams(
            context: Context,
            title: String,
            data: String,
        ) {
            AppUtils.startActivity(context, WebViewActivity::class.java, "title" to title, "url" to data)
        }
    }

    /**
     * Page JavaScript calls these methods on a WebView background thread, not on the main thread.
     */
    class JsBridge(private val mContext: Activity) {
        @JavascriptInterface
        fun paySuccess() {
            mContext.setResult(201)
            mContext.finish()
        }

        @JavascriptInterface
        fun shareDescription(shareContent: String) {
        }
    }


    override fun getBindView(): ViewBinding {
        binding = ActivityWebViewBinding.inflate(layoutInflater)
        return binding
    }

    private fun onBackClick(v: View) {
        finish()
    }
}
