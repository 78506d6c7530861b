package com.lorleto.forte

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.view.PixelCopy
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

/**
 * The start command (README, "Start"): the stand-in (stubs/) answers every outside host through
 * forte.hosts, Robolectric builds ForteApp and MainActivity from the manifest, and the first screen
 * goes to target/forte-start.png with its texts printed.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartForte {
    companion object {
        private lateinit var server: MockWebServer
        @JvmStatic @BeforeClass fun standIn() { server = StandIn.start() }
        @JvmStatic @AfterClass fun stop() = server.shutdown()
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun start() {
        // Home is up once the stand-in's charts are shown.
        runCatching { rule.waitUntil(30_000) { rule.onAllNodes(hasText("Top Songs", substring = true)).fetchSemanticsNodes().isNotEmpty() } }
        // Through the hardware renderer: the dock's glass layers don't draw on a software canvas.
        System.setProperty("robolectric.pixelCopyRenderMode", "hardware")
        val window = rule.activity.window
        val bitmap = Bitmap.createBitmap(window.decorView.width, window.decorView.height, Bitmap.Config.ARGB_8888)
        PixelCopy.request(window, bitmap, {}, Handler(Looper.getMainLooper()))
        shadowOf(Looper.getMainLooper()).idle()
        val png = File("target/forte-start.png").apply { parentFile?.mkdirs() }
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }.forEach { println(it.text) }
    }
}
