package com.lorleto.forte.ui

import android.os.Looper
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
import com.lorleto.forte.data.homeFeed
import com.lorleto.forte.data.moodsAndGenres
import com.lorleto.forte.playback.PacedAudioTrack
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

/** Issues 6 and 13: the app opens on Home with the stand-in's whole feed and moods, plays from it, and the picker adds. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PacedAudioTrack::class]) // a song plays at the clock's pace, not to its end within a test
class ForteRootTest {
    companion object {
        // Before ForteApp exists: the app reads forte.hosts once.
        private lateinit var server: MockWebServer
        /**
         * Started once for the whole class rather than once per test.
         */
        @JvmStatic @BeforeClass fun standIn() { server = StandIn.start() }
        @JvmStatic @AfterClass fun stop() = server.shutdown()
    }

    /**
     * No rule order is needed here, as the class-level server is already running when the activity
     * starts.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    /** Scrolls Home until [text] shows; it may come with a later page of the feed. */
    private fun scrollTo(text: String) = rule.waitUntil(30_000) {
        // Retries until the node exists, since later feed pages load only while the list scrolls.
        runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }

    /**
     * Runs data calls on Dispatchers.IO and blocks the test thread until they return.
     */
    private fun <T> io(block: suspend () -> T) = runBlocking { withContext(Dispatchers.IO) { block() } }
    /**
     * A getter, so each use fetches the charts again and takes the first track.
     */
    private val firstChartTrack get() = io { YtAccount.charts() }.tracks.first()

    @Test fun launchShowsHomeWithChartAndShelves() {
        // Fetched before the UI waits, so scrollTo can look for the title of the last shelf
        // returned.
        val shelf = io { homeFeed(20, null) }.last() // the feed's last page
        waitForText("Top Songs")
        waitForText(firstChartTrack.title)
        val stats = rule.activity.getSharedPreferences("forte_stats", 0) // one launch ping from this install
        rule.waitUntil(10_000) { stats.getString("install_uuid", null)?.let { id -> (server.dispatcher as StandIn).log.count { "kind=session" in it && id in it } == 1 } == true }
        scrollTo(shelf.title)
    }

    @Test fun homeMoodTileOpensItsPage() {
        // Takes the first tile of the first mood group, and from its page the first shelf that has
        // tracks.
        val mood = io { YtAccount.moodsAndGenres() }.first().items.first()
        val shelf = io { YtAccount.browseShelves(mood.browseId, mood.params) }.first { it.tracks.isNotEmpty() }
        scrollTo(mood.title)
        rule.onNode(hasText(mood.title)).performClick()
        waitForText(shelf.title)
    }

    @Test fun featuredPlaylistCardPlaysItsList() {
        // single() requires exactly one shelf with that title in the feed.
        val card = io { homeFeed(20, null) }.single { it.title == "Featured playlists" }.cards.first()
        val first = io { YtAccount.playlistPage(card.browseId) }.tracks.first()
        scrollTo(card.title)
        rule.onAllNodes(hasText(card.title)).onFirst().performClick()
        rule.waitUntil(10_000) { // the card's play resumes on the main looper
            shadowOf(Looper.getMainLooper()).idle()
            // Passes only once the card's title is the origin and the list's first track is
            // current.
            ForteApp.instance.player.state.value.let { it.origin == card.title && it.current?.id == first.id }
        }
    }

    @Test fun playFromHomeShowsMiniPlayerAndSheet() {
        val track = firstChartTrack
        waitForText(track.title)
        rule.onAllNodes(hasText(track.title)).onFirst().performClick()
        rule.waitUntil(10_000) { ForteApp.instance.player.state.value.current?.id == track.id }
        // The mini player shows the track; a tap opens the sheet with it.
        waitForText(track.artist)
        // The title now shows twice; the last node is the mini player, which opens the sheet.
        rule.onAllNodes(hasText(track.title)).onLast().performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasText("Playing from Top charts")).fetchSemanticsNodes().isNotEmpty() }
        // The cover came from the stand-in: the sheet's tint is its palette's.
        rule.waitUntil(10_000) { ForteApp.instance.nowPlayingTint.value != ForteColors.bg }
        rule.onNode(hasText("Up next")).performClick()
        rule.waitUntil(10_000) { rule.onAllNodes(hasContentDescription("Remove from queue")).fetchSemanticsNodes().isNotEmpty() }
        // The lyrics page shows the stand-in's synced lines; a tap on one seeks to it.
        val line = io { Lyrics.fetchResult(track) }!!.synced!!.last()
        rule.onNode(hasText("Lyrics")).performClick()
        waitForText(line.text)
        rule.onNode(hasText(line.text)).performClick()
        rule.waitUntil(10_000) { ForteApp.instance.player.state.value.positionMs >= line.timeMs }
        rule.onNode(hasText("Credits")).performClick()
        // The credits text is built from the track's own artist.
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
        // The new playlist is found by name first, since its id is needed to read its tracks.
        rule.waitUntil(10_000) { runBlocking { app.library.playlists.first() }.any { it.name == "Road trip" } }
        val playlist = runBlocking { app.library.playlists.first() }.first { it.name == "Road trip" }
        // Passes once the playlist holds the chosen track, matched by its videoId.
        rule.waitUntil(10_000) { runBlocking { app.library.playlistTracks(playlist.id).first() }.any { it.videoId == track.id } }
    }
}
