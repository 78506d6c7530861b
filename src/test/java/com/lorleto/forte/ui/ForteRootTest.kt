package com.lorleto.forte.ui

import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import com.lorleto.forte.ForteApp
import com.lorleto.forte.MainActivity
import com.lorleto.forte.data.Lyrics
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.browseShelves
import com.lorleto.forte.data.charts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

/** Issue 6: the app opens on Home with the stand-in's content, plays from it, and the picker adds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ForteRootTest {
    companion object {
        // Before ForteApp exists: the app reads forte.hosts once.
        private lateinit var server: MockWebServer
        @JvmStatic @BeforeClass fun standIn() { server = StandIn.start() }
        @JvmStatic @AfterClass fun stop() = server.shutdown()
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    private val firstChartTrack get() = runBlocking { withContext(Dispatchers.IO) { YtAccount.charts() } }.tracks.first()

    @Test fun launchShowsHomeWithChartAndShelves() {
        val shelf = runBlocking { withContext(Dispatchers.IO) { YtAccount.browseShelves("FEmusic_home") } }.last()
        waitForText("Top Songs")
        waitForText(firstChartTrack.title)
        val stats = rule.activity.getSharedPreferences("forte_stats", 0) // one launch ping from this install
        rule.waitUntil(10_000) { stats.getString("install_uuid", null)?.let { id -> (server.dispatcher as StandIn).log.count { "kind=session" in it && id in it } == 1 } == true }
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(shelf.title))
    }

    @Test fun playFromHomeShowsMiniPlayerAndSheet() {
        val track = firstChartTrack
        waitForText(track.title)
        rule.onAllNodes(hasText(track.title)).onFirst().performClick()
        rule.waitUntil(10_000) { ForteApp.instance.player.state.value.current?.id == track.id }
        // The mini player shows the track; a tap opens the sheet with it.
        waitForText(track.artist)
        rule.onAllNodes(hasText(track.title)).onLast().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Playing from Top charts")).fetchSemanticsNodes().isNotEmpty() }
        rule.onNode(hasText("Up next")).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Remove from queue")).fetchSemanticsNodes().isNotEmpty() }
        // The lyrics page shows the stand-in's synced lines; a tap on one seeks to it.
        val line = runBlocking { withContext(Dispatchers.IO) { Lyrics.fetchResult(track) } }!!.synced!!.last()
        rule.onNode(hasText("Lyrics")).performClick()
        waitForText(line.text)
        rule.onNode(hasText(line.text)).performClick()
        rule.waitUntil(10_000) { ForteApp.instance.player.state.value.positionMs >= line.timeMs }
        rule.onNode(hasText("Credits")).performClick()
        waitForText("Performed by: ${track.artist}")
    }

    @Test fun pickerAddsTrackToNewLocalPlaylist() {
        val track = firstChartTrack
        waitForText(track.title)
        rule.onAllNodes(hasContentDescription("More")).onFirst().performClick()
        rule.onNode(hasText("Add to playlist")).performClick()
        rule.onNode(hasText("New playlist")).performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Road trip")
        rule.onNode(hasText("Create")).performClick()
        val app = ForteApp.instance
        rule.waitUntil(10_000) { runBlocking { app.library.playlists.first() }.any { it.name == "Road trip" } }
        val playlist = runBlocking { app.library.playlists.first() }.first { it.name == "Road trip" }
        rule.waitUntil(10_000) { runBlocking { app.library.playlistTracks(playlist.id).first() }.any { it.videoId == track.id } }
    }
}
