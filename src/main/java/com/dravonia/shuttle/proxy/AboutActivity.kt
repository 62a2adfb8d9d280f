/*
 * Shows the installed app's version name and opens the terms and privacy pages in a web view
 * screen. The binding is lateinit and only assigned in getBindView, so that method must run before
 * onCreate touches it.
 */
package com.dravonia.shuttle.proxy

import android.os.Bundle
import android.view.View
import androidx.viewbinding.ViewBinding
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityAboutBinding
import network.AppConfig

class AboutActivity : BaseActivity() {

    lateinit var binding: ActivityAboutBinding

    override fun getBindView(): ViewBinding {
        binding = ActivityAboutBinding.inflate(layoutInflater)
        return binding
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 显示当前应用的版本信息
        // 使用 packageManager 获取版本信息
        val versionName = packageManager.getPackageInfo(packageName, 0).versionName
        // A null versionName is shown as the text null after the label.
        binding.tvCode.text = "当前版本" + versionName

        binding.flBack.setOnClickListener(::onBackClick)
        // 打开条款意见
        binding.llTiaokuan.setOnClickListener(::openTerms)
        binding.llYinsi.setOnClickListener(::openPrivacyPolicy)
    }

    // 处理返回点击事件的函数
    private fun onBackClick(view: View) {
        // 关闭当前活动
        finish()
    }

    /**
     * The title passed here is the page heading, and AppConfig supplies the page address by its
     * key.
     */
    private fun openPrivacyPolicy(view: View) {
        // 打开网页显示隐私政策
        WebViewActivity.start(this, "隐私政策", AppConfig.getUrl("privacy"))
    }

    /**
     * Works the same way as openPrivacyPolicy, with the terms key and title.
     */
    private fun openTerms(view: View) {
        // 打开网页显示服务条款
        WebViewActivity.start(this, "服务条款", AppConfig.getUrl("terms"))
    }
}
