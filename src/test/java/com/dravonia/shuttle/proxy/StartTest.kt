package com.dravonia.shuttle.proxy

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun withoutTokenOpensLogin() {
        server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals("1.0.0", splash.findViewById<android.widget.TextView>(R.id.tvCode).text.toString())
        waitFor("login") { shadowOf(splash).nextStartedActivity?.let { it.component!!.className == LoginActivity::class.java.name } == true }
    }
}
