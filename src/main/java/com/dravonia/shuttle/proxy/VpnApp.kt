/*
 * Sets up the application at startup. It publishes a global context and a main-thread handler,
 * then initialises preferences and the SDK in that order. It then queues AppManager.start on the
 * main looper, so that call runs only after onCreate has returned.
 */
package com.dravonia.shuttle.proxy

import android.app.Application
import android.content.Context
import android.os.Handler
import sdk.SdkConfigBuilder
import sdk.SdkHolder
import utils.AppManager
import utils.PrefsHelper

class VpnApp : Application() {
    override fun onCreate() {
        super.onCreate()
        context = this
        applicationHandler = Handler(mainLooper)
        PrefsHelper.init(this)
        SdkHolder.init(
            SdkConfigBuilder.from(
                this
            )
                .setMode(1)
                .build()
        )
        applicationHandler.post { AppManager.start() }
    }

    companion object {
        /**
         * Read these only after onCreate has run, because reading a lateinit before it is assigned
         * throws.
         */
        lateinit var context: Context
        lateinit var applicationHandler: Handler
    }
}
