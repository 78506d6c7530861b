package com.lorleto.forte.data

import android.os.Looper
import android.webkit.CookieManager
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StandIn

/** Each test gets a fresh stand-in (stubs/) with the forte.hosts setting pointed at it. */
@RunWith(RobolectricTestRunner::class)
abstract class StandInTest {
    private lateinit var server: MockWebServer
    val standIn get() = server.dispatcher as StandIn

    @Before fun startStandIn() { server = StandIn.start() }
    @After fun stopStandIn() { server.shutdown() }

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
