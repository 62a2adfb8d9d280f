/*
 * Helpers shared by the Robolectric tests. They provide a lazily started API server on the port of
 * the app's api_url, a wait loop that runs the main looper while the app's request threads finish,
 * and sign-in by writing an account's keys directly. They also provide view-tree helpers for texts
 * and bindings. Tests register a fresh account each time, so server-side users don't carry over
 * between tests.
 */
package com.dravonia.shuttle.proxy

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import utils.PrefsHelper
import java.net.URL

/** The API stand-in, on the port of the app's api_url setting, started once for all tests. */
val server: ApiServer by lazy {
    val url = URL(RuntimeEnvironment.getApplication().getString(R.string.api_url))
    // Only the port is taken from api_url. test.latestVersion, when set, is the version the server
    // reports; otherwise null is passed.
    ApiServer(url.port, latestVersion = System.getProperty("test.latestVersion")).start()
}

/** Runs the main looper until cond holds, while the app's requests run on their own threads. */
fun waitFor(what: String, timeoutMs: Long = 10_000, cond: () -> Boolean) {
    // The condition is checked right after each idle and fails only past the deadline, so a
    // condition that is already true returns at once. The 20 ms sleep gives background threads
    // time to post their results.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (cond()) return
        if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
        Thread.sleep(20)
    }
}

/** Stores an account's keys as a login would. */
fun signIn(account: ApiServer.Account) {
    // Writes the token, username and need_bind 0 straight into prefs, with no login request.
    PrefsHelper.putString("key.userid", account.token)
    PrefsHelper.putString("key.username", account.username)
    PrefsHelper.putInt("key.need_bind", 0)
}

/**
 * The nanosecond clock makes each username different, so repeated registrations don't collide.
 */
fun newAccount(): ApiServer.Account = server.register("u" + System.nanoTime(), "secret")

/** Opens the activity that `from` started last, as the system would. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): ActivityController<T> {
    // Pops the next started intent and rejects one that names another activity, so a test can't
    // open the wrong screen by accident.
    val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from $from")
    check(intent.component?.className == cls.name) { "started ${intent.component}" }
    return Robolectric.buildActivity(cls, intent).setup()
}

/**
 * Depth-first in child order, including hidden views. Views that are neither text nor groups add
 * nothing.
 */
fun texts(view: View): List<String> = when (view) {
    is TextView -> listOf(view.text.toString())
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

/** The screen's views, bound again through the generated binding's bind(). */
inline fun <reified B> Activity.views(): B = B::class.java.getMethod("bind", View::class.java)
    .invoke(null, findViewById<ViewGroup>(android.R.id.content).getChildAt(0)) as B
