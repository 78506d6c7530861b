package com.lorleto.forte.data

import android.os.Looper
import android.webkit.CookieManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

/** Each test gets a fresh stand-in (stubs/) with the forte.hosts setting pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    private lateinit var server: MockWebServer
    val standIn get() = server.dispatcher as StandIn

    /** Up before an activity rule of a later order launches the app. */
    @get:Rule(order = 0) val standInUp = object : ExternalResource() {
        override fun before() { server = StandIn.start() }
        override fun after() { server.shutdown() }
    }

    /** Has the stand-in's update manifest name release [code] (version 1.0.[code]); the app is 23. */
    fun release(code: Int) = standIn.cat.getJSONObject("update").put("code", code).put("version", "v1.0.$code")

    /** Does the browser's part of signing in: the account's cookies in the jar. */
    fun signIn() = standIn.yt.signedInCookies().forEach { (k, v) ->
        CookieManager.getInstance().setCookie("https://music.youtube.com", "$k=$v")
    }

    /** Runs [block] off the main thread while the main looper and its clock turn (for code that hops to Main). */
    fun <T> io(block: suspend () -> T): T {
        val job = CoroutineScope(Dispatchers.IO).async { block() }
        while (!job.isCompleted) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(5) }
        return runBlocking { job.await() }
    }
}
