/*
 * Shows the string passed in the "key" intent extra in one text view, inflating its layout through
 * getBindView for the base activity.
 */
package com.dravonia.shuttle.proxy

import android.os.Bundle
import androidx.viewbinding.ViewBinding
import com.dravonia.shuttle.proxy.base.BaseActivity
import com.dravonia.shuttle.proxy.databinding.ActivityTestBinding

class TestActivity : BaseActivity() {
    lateinit var binding: ActivityTestBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra gives null, which leaves the text view empty.
        val key = intent.getStringExtra("key")
        binding.tvValue.text = key
    }

    override fun getBindView(): ViewBinding {
        binding = ActivityTestBinding.inflate(layoutInflater)
        return binding
    }
}
