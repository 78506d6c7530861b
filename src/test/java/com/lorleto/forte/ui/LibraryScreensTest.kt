package com.lorleto.forte.ui

import android.os.Looper
import android.webkit.CookieManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.lorleto.forte.ForteApp
import com.lorleto.forte.MainActivity
import com.lorleto.forte.data.AudioQuality
import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.db.ForteDb
import com.lorleto.forte.playback.PacedAudioTrack
import com.lorleto.forte.data.history
import com.lorleto.forte.data.likedAlbums
import com.lorleto.forte.data.likedSongs
import java.io.File
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.mockwebserver.MockWebServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

/** Issue 8: the Library tab and the pages it opens, from the app's start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PacedAudioTrack::class])
class LibraryScreensTest {
    companion object {
        private lateinit var server: MockWebServer
        @JvmStatic @BeforeClass fun standIn() { server = StandIn.start() }
        @JvmStatic @AfterClass fun stop() = server.shutdown()
    }

    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, since each test runs with its own app instance.
     */
    private val app get() = ForteApp.instance
    // The database outlives each test's app: start each test from an empty library.
    @Before fun emptyLibrary() = io { ForteDb.get(app).clearAllTables() }
    /**
     * Runs the block on Dispatchers.IO and blocks the caller until it returns its value.
     */
    private fun <T> io(block: suspend () -> T): T = runBlocking { withContext(Dispatchers.IO) { block() } }
    /**
     * lazy, so the playlist is fetched once per test instance and only by tests that use it, well
     * after the class's server has started.
     */
    private val focus: List<Track> by lazy { io { YtAccount.playlistTracks("PLforteMorningFocus01") } }

    private fun shown(text: String) = rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()
    private fun waitForText(text: String) = waitFor { shown(text) }
    /** Waits for [check], turning the main looper meanwhile (the player and the playlist delete resume on it). */
    private fun waitFor(check: () -> Boolean) = rule.waitUntil(30_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); check() }
    /** Waits for [text] in the page's list, scrolling to it. */
    private fun see(text: String) = waitFor { shown(text) || runCatching { rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(text, substring = true)) }.isSuccess }
    /** Clicks [text] once it shows, first lifting it out from under the dock (mini player and tabs). */
    private fun click(text: String, matcher: SemanticsMatcher = hasText(text)) {
        // see() first makes sure the target has been composed.
        see(text)
        val target = rule.onAllNodes(matcher and hasClickAction()).onFirst()
        // The cut-off is 100 px above the top of the Home tab. Example: Home's top at 2000 gives
        // clearTop 1900; a target centred at 1950 is past it, so the list scrolls by 1950 − 950 =
        // 1000 and the target comes to about y 950.
        val clearTop = rule.onNode(hasText("Home") and hasClickAction()).fetchSemanticsNode().boundsInRoot.top - 100f
        val y = target.fetchSemanticsNode().boundsInRoot.center.y
        if (y > clearTop) rule.onAllNodes(hasScrollToNodeAction()).onFirst().performSemanticsAction(SemanticsActions.ScrollBy) { it(0f, y - clearTop / 2) }
        target.performClick()
    }
    /** Clicks a Library chip: the chips are the list's second row, scrolling sideways. */
    private fun chip(kind: String) {
        // Scrolling to index 1 brings the chip row into composition.
        rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToIndex(1)
        // Matches any node with a horizontal scroll range; onNode fails if more than one matches,
        // so the chip row must be the only sideways list on screen.
        val row = SemanticsMatcher.keyIsDefined(SemanticsProperties.HorizontalScrollAxisRange)
        rule.onNode(row).performScrollToNode(hasText(kind))
        // Limited to nodes inside the row, so a same-named label elsewhere is not clicked.
        rule.onNode(hasText(kind) and hasAnyAncestor(row)).performClick()
    }
    /**
     * Waits for the subtitle, then clicks the one node that holds both the title and the subtitle.
     */
    private fun card(title: String, subtitle: String) = click(subtitle, hasText(title) and hasText(subtitle, substring = true))
    private fun back() = rule.onNode(hasContentDescription("Back")).performClick()
    /**
     * Opens the first "More" menu on screen and taps the named item in it.
     */
    private fun menu(item: String) { rule.onAllNodes(hasContentDescription("More")).onFirst().performClick(); rule.onNode(hasText(item)).performClick() }
    private fun openLibrary() = rule.onNode(hasText("Library") and hasClickAction()).performClick()

    @Test fun libraryTabGathersSongsAndFilters() {
        // Takes the first two playlist tracks: one is made a favourite and the other recorded as
        // played.
        val (fav, played) = focus
        io { app.library.toggleFavorite(fav, false); app.library.recordPlay(played) }
        openLibrary()
        see("See your YouTube library here")
        // Two songs in all: one from favourites and one from history.
        see("2 songs from favorites, history and downloads")
        see(fav.title); see(played.title)
        chip("Downloaded")
        see("No downloaded songs yet.")
        chip("Artists")
        see("No followed artist has a downloaded song yet.")
        chip("Downloaded")
        see("No artists followed yet.")
        chip("Albums")
        see("Your albums live on YouTube")
    }

    @Test fun historyAndFavouritesPages() {
        val t = focus[2]
        io { app.library.recordPlay(t) }
        openLibrary()
        card("History", "1 songs")
        see(t.title)
        menu("Add to favorites")
        // Passes only when the favourites hold exactly this one track.
        waitFor { io { app.library.favoriteIds.first() } == setOf(t.id) }
        back()
        card("Favorites", "1 songs")
        see(t.title)
        menu("Remove from favorites")
        waitForText("No favorites yet")
    }

    @Test fun localPlaylistCreateRenameFilterPlayRemoveDelete() {
        openLibrary()
        chip("Playlists")
        click("New playlist")
        rule.onNode(hasSetTextAction()).performTextInput("Evening")
        click("Create")
        waitFor { io { app.library.playlists.first() }.any { it.name == "Evening" } }
        // single() holds because the library was cleared before the test, so "Evening" is its only
        // playlist.
        val id = io { app.library.playlists.first() }.single().id
        // Nine tracks are added through the library directly, not through the UI.
        io { focus.take(9).forEach { app.library.addToPlaylist(id, it) } }
        card("Playlists", "1 on this phone")
        click("Evening")
        see(focus[0].title)
        click("Rename")
        rule.onNode(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextReplacement("Night drive")
        rule.onNode(hasText("Rename") and hasAnyAncestor(isDialog())).performClick()
        waitForText("Night drive")
        // Nine rows: the filter field shows.
        rule.onNode(hasSetTextAction()).performTextInput(focus[4].title)
        // A filter on the fifth track's title hides the first track's row.
        waitFor { !shown(focus[0].title) }
        rule.onNode(hasSetTextAction()).performTextClearance()
        click("Play")
        // Playback starts from the first track, and the origin is the playlist's new name.
        waitFor { app.player.state.value.current?.id == focus[0].id && app.player.state.value.origin == "Night drive" }
        // Removing the first row drops nine tracks to eight.
        rule.onAllNodes(hasContentDescription("Убрать из плейлиста")).onFirst().performClick()
        waitFor { io { app.library.playlistTracks(id).first() }.size == 8 }
        click("Delete")
        rule.onNode(hasText("Delete") and hasAnyAncestor(isDialog())).performClick()
        waitFor { io { app.library.playlists.first() }.isEmpty() }
        waitForText("No playlists yet")
    }

    @Test fun importYouTubePlaylistByLink() {
        val page = io { YtAccount.playlistPage("PLforteMorningFocus01") }
        openLibrary()
        chip("Playlists")
        click("Import from YouTube")
        // The link carries the list id along with an extra query parameter, and the import takes
        // the id from it.
        rule.onNode(hasSetTextAction()).performTextInput("https://music.youtube.com/playlist?list=PLforteMorningFocus01&si=x")
        click("Import")
        // Every page of the playlist, the continuation included.
        waitForText("Imported \"${page.title}\" — ${focus.size + 1} songs")
        see(page.title)
        val imported = io { app.library.playlists.first() }.single { it.name == page.title }
        // focus holds what playlistTracks returns; the import is expected to hold one song more.
        assertEquals(focus.size + 1, io { app.library.playlistTracks(imported.id).first() }.size)
    }

    @Test fun followedArtistsPage() {
        io { app.library.toggleFollow("https://music.youtube.com/channel/UCnorthwindFolk00000001", "Northwind", null, false) }
        openLibrary()
        see("Northwind")
        card("Artists", "1 followed")
        // Waits for both the name and a Back button, which shows the artists page itself has
        // opened.
        waitFor { shown("Northwind") && rule.onAllNodes(hasContentDescription("Back")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test fun youTubeLibraryListsAndPicker() {
        (server.dispatcher as StandIn).yt.signedInCookies().forEach { (k, v) -> CookieManager.getInstance().setCookie("https://music.youtube.com", "$k=$v") }
        app.accountVersion.value++
        val liked = io { YtAccount.likedSongs() }
        openLibrary()
        click("Liked songs")
        see(liked.first().title)
        // The picker lists the account's playlists that take songs.
        menu("Add to playlist")
        waitForText("Rainy days")
        // Checked with no wait, right after the picker shows "Rainy days": "Liked Music" is not
        // offered as a target.
        assertEquals(false, shown("Liked Music"))
        rule.onNode(hasText("Rainy days")).performClick()
        waitForText("Added to \"Rainy days\" on YouTube")
        back()
        click("YT playlists")
        see("Liked Music")
        click("Rainy days")
        waitForText(io { YtAccount.playlistPage("PLadaRainyDays0000001") }.tracks.first().title)
        // Two backs: from the playlist page, then from the YT playlists list.
        back(); back()
        click("YT history")
        see(io { history() }.first().title)
        back()
        click("Subscriptions")
        see("DJ Halcyon")
        back()
        chip("Albums")
        click("Liked albums")
        see(io { likedAlbums() }.first().title)
    }

    @Test fun downloadFromMenuPlaysOfflineAndDeletes() {
        val t = focus[5]
        io { app.library.recordPlay(t) }
        app.settings.setWifiOnlyDownloads(true)
        openLibrary()
        see(t.title)
        menu("Download")
        // With Wi-Fi-only downloads on, the download waits and reports that state as its error.
        waitFor { app.downloads.states.value[t.id]?.error == "Waiting for Wi-Fi" }
        app.settings.setWifiOnlyDownloads(false)
        app.settings.setDownloadQuality(AudioQuality.LOW)
        menu("Download")
        // The second attempt, with the limit off and LOW quality, runs to completion.
        waitFor { app.downloads.states.value[t.id]?.done == true }
        val saved = io { app.library.downloads.first() }.single()
        // The lowest-bitrate stream, as the player would resolve it at that quality.
        val low = io { ForteEngine.resolve(t.id, AudioQuality.LOW, false, fresh = true) }
        assertEquals(low.sizeBytes, File(saved.filePath).length())
        card("Downloads", "1 ·")
        see("· ${low.bitrateKbps}k")
        click(t.title)
        // The offline stream label shows the track played from the saved file.
        waitFor { app.player.state.value.current?.id == t.id && app.player.state.value.streamInfo == "Saved file · offline" }
        rule.onNode(hasContentDescription("Remove download")).performClick()
        rule.onNode(hasText("Remove") and hasAnyAncestor(isDialog())).performClick()
        waitForText("No downloads yet")
        assertEquals(false, File(saved.filePath).exists())
        // A cancel before the stream answers leaves nothing behind.
        app.downloads.start(focus[6]); app.downloads.cancel(focus[6].id)
        waitFor { app.downloads.activeTracks.value.isEmpty() }
        assertEquals(null, app.downloads.states.value[focus[6].id])
        assertEquals(emptyList<Any>(), io { app.library.downloads.first() })
    }
}
