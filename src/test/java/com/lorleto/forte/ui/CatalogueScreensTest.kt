package com.lorleto.forte.ui

import android.webkit.CookieManager
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.lorleto.forte.ForteApp
import com.lorleto.forte.MainActivity
import com.lorleto.forte.data.db.ForteDb
import com.lorleto.forte.playback.PacedAudioTrack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.StandIn

/** Issues 7 and 15: Explore, Mood, Search, Mix, Artist and YouTube playlist pages, opened from the app, on the stand-in. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PacedAudioTrack::class])
class CatalogueScreensTest {
    /**
     * Assigned in the rule's before(), which runs ahead of the activity and of every test body.
     */
    private lateinit var server: MockWebServer

    /**
     * Order 0 makes this rule wrap the compose rule: the server is up before the activity and app
     * start, and comes down only after they finish.
     */
    @get:Rule(order = 0) val standIn = object : ExternalResource() {
        override fun before() { server = StandIn.start() }
        // Wrapped in runCatching so a test that already shut the server down does not fail at
        // teardown.
        override fun after() { runCatching { server.shutdown() } }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, since each test runs with its own app instance.
     */
    private val app get() = ForteApp.instance
    // The database outlives each test's app: each test starts with an empty library (no follows).
    @Before fun emptyLibrary() = runBlocking(Dispatchers.IO) { ForteDb.get(app).clearAllTables() }
    /**
     * Re-read on every access, so the waitUntil lambdas see state changes as they happen.
     */
    private val player get() = app.player.state.value

    /**
     * Substring matching lets a label such as "10 songs" count when it sits inside a longer text.
     */
    private fun waitForText(text: String) =
        rule.waitUntil(30_000) { rule.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    // Clicks through the semantics action: a list item can sit under the dock.
    private fun tap(m: SemanticsMatcher) = rule.onAllNodes(m).onFirst().performSemanticsAction(SemanticsActions.OnClick)
    /**
     * When several nodes carry the text, the first in tree order is clicked.
     */
    private fun click(text: String) = tap(hasText(text))
    /** Scrolls the page's list to [text], waiting for it to load. */
    private fun scrollTo(text: String) = rule.waitUntil(30_000) {
        // performScrollToNode throws while the target is not yet in the list; runCatching turns
        // that into a retry until the 30-second limit.
        runCatching { rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToNode(hasText(text)) }.isSuccess
    }
    private fun waitForPlaying(id: String) = rule.waitUntil(10_000) { player.current?.id == id }
    /**
     * The field is cleared first so the query replaces the old one, and the IME action submits it.
     */
    private fun search(query: String) = rule.onNode(hasSetTextAction())
        .apply { performTextClearance(); performTextInput(query); performImeAction() }

    @Test fun exploreShowsShelvesAndMoodsAndOpensTheAccount() {
        (server.dispatcher as StandIn).yt.signedInCookies().forEach { (k, v) ->
            CookieManager.getInstance().setCookie("https://music.youtube.com", "$k=$v")
        }
        app.accountVersion.value++
        click("Explore")
        scrollTo("Moods & moments")
        scrollTo("New albums & singles")
        // Returns the list to its first item before looking for the account button.
        rule.onAllNodes(hasScrollToIndexAction()).onFirst().performScrollToIndex(0)
        // The substring "ccount" matches the description whether it begins with a capital or not.
        tap(hasContentDescription("ccount", substring = true))
        waitForText("Sign out")
    }

    @Test fun moodPageShowsItsShelvesAndPlaysOne() {
        click("Explore")
        scrollTo("Chill")
        click("Chill")
        scrollTo("Chill playlists")
        scrollTo("Fjord Lights")
        click("Fjord Lights")
        waitForPlaying("nwFjord0001")
        // The origin is the shelf the track was played from, not the mood's name.
        assertEquals("Chill songs", player.origin)
    }

    @Test fun playlistCardsFromExploreAndMoodOpenTheirPages() {
        click("Explore")
        scrollTo("Mixed for you")
        click("Top Hits Today")
        // After coming back from the first playlist, the same Explore list is used again to reach
        // a mood's playlist.
        waitForText("10 songs")
        tap(hasContentDescription("Back"))
        scrollTo("Chill")
        click("Chill")
        scrollTo("Chill playlists")
        click("Late Night Electronica")
        waitForText("6 songs")
    }

    @Test fun searchFindsEachKindLoadsMoreKeepsRecentsAndCachedResults() {
        app.settings.addRecent("raven")
        app.settings.addRecent("lichen")
        click("Search")
        waitForText("lichen")
        // The first ✕ in the tree belongs to "lichen", the newer entry, which leaves only "raven";
        // the recents are therefore listed newest first.
        tap(hasText("✕"))
        rule.waitUntil(5_000) { app.settings.recents() == listOf("raven") }
        click("Clear")
        // Checked with no wait, so Clear has emptied the list by the time the click returns.
        assertEquals(emptyList<String>(), app.settings.recents())
        // Seeded again so that Make a Mix and the recent entry have something to work with.
        app.settings.addRecent("lichen")
        tap(hasText("Make a Mix"))
        waitForText("Your mix")
        tap(hasContentDescription("Back"))
        waitForText("lichen")
        click("lichen")
        waitForText("Lichen")

        search("cassia")
        // "Paper Planes" is looked for only after Load more, which fetches the next page of
        // results.
        scrollTo("Load more")
        click("Load more")
        scrollTo("Paper Planes")
        click("Albums"); waitForText("Cassia Vale · Album")
        click("Artists"); waitForText("Cassia Vale")
        click("Songs"); search("raven"); waitForText("Raven Song")
        // A query sent while an earlier one is still on its way: the earlier answer, come late, is dropped.
        val standIn = server.dispatcher
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = request.body.clone().readUtf8().let { body ->
                standIn.dispatch(request).apply { if ("lichen" in body) setBodyDelay(1, TimeUnit.SECONDS) } }
        }
        // The delayed "lichen" answer arrives after the "raven" one; two seconds later "Raven
        // Song" still shows, so the late answer was not applied.
        search("lichen"); search("raven")
        Thread.sleep(2_000); rule.waitForIdle()
        waitForText("Raven Song")
        // With the server away, a repeated search shows what it found before.
        server.shutdown()
        search("cassia"); waitForText("Neon Hearts")
    }

    @Test fun mixFromHomePlaysAndShuffles() {
        scrollTo("Rock")
        click("Rock")
        scrollTo("Ember Roads")
        click("Play")
        rule.waitUntil(10_000) { player.origin == "Rock" }
        // Kept as a set of ids; after Shuffle the queue must hold the same ids with the same size,
        // so shuffling only reorders, with nothing lost or doubled.
        val ids = player.queue.map { it.id }.toSet()
        click("Shuffle")
        rule.waitUntil(10_000) { player.queue.map { it.id }.toSet() == ids && player.queue.size == ids.size }
    }

    @Test fun artistPageFromATrackPlaysFollowsAndOpensAnAlbum() {
        click("Search")
        search("cassia")
        waitForText("Glass Houses")
        tap(hasContentDescription("More"))
        click("Go to artist")
        waitForText("Play top songs")
        tap(hasContentDescription("Play top songs"))
        waitForPlaying("cvNeonH0006")
        click("Follow")
        // Takes the library's first emission of follows on each poll, until the followed artist
        // appears in it.
        rule.waitUntil(10_000) { runBlocking { app.library.follows.first() }.any { it.name == "Cassia Vale" } }
        waitForText("Following")
        scrollTo("Pop singer and songwriter.")
        scrollTo("Albums")
        // The album card: the song rows and the mini player also name the artist.
        tap(hasText("Neon Hearts") and !hasText("Cassia Vale", substring = true))
        scrollTo("Slow Dance Static")
        // With the server away, the artist page lists the songs it found before.
        repeat(2) { rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }; rule.waitForIdle() }
        server.shutdown()
        waitForText("Glass Houses")
        tap(hasContentDescription("More"))
        click("Go to artist")
        waitForText("Top songs")
    }

    @Test fun artistFromSearchFollowedThroughGoToArtistAndPlaylistPageLoadsMoreAndPlays() {
        click("Search")
        search("cassia")
        click("Artists")
        waitForText("Cassia Vale")
        click("Cassia Vale")
        waitForText("Top songs")
        click("Follow")
        waitForText("Following")
        tap(hasContentDescription("Back"))
        // The same artist reached from a song is the one followed.
        click("Songs")
        waitForText("Glass Houses")
        tap(hasContentDescription("More"))
        click("Go to artist")
        waitForText("Following")
        // Reaching the page by a second route shows "Following" without a second follow; the count
        // of exactly one checks that no duplicate was stored.
        assertEquals(1, runBlocking { app.library.follows.first() }.count { it.name == "Cassia Vale" })
        tap(hasContentDescription("Back"))
        search("morning")
        click("Playlists")
        waitForText("Morning Focus")
        click("Morning Focus")
        waitForText("10 songs")
        scrollTo("Load more")
        click("Load more")
        scrollTo("Lantern")
        click("Lantern")
        // "Lantern" is reached only after Load more, so playing it checks that the extra page
        // joined the list.
        waitForPlaying("ltLante0014")
        assertEquals("Morning Focus", player.origin)
    }
}
