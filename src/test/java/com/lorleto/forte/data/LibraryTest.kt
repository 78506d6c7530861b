/*
 * Checks Library against a Robolectric database: favourites, play history, local playlists,
 * follows, and opening a database left at an older schema. Each result is read with first() on the
 * Library's flows after the suspending write has returned, so each assertion sees the state that
 * write left.
 */
package com.lorleto.forte.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.lorleto.forte.data.db.ForteDb
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    private val library = Library(ApplicationProvider.getApplicationContext())
    private fun track(n: Int) = Track("v$n", "Song $n", "Artist", null, 180, null)

    @Test fun favouriteTogglesOnAndOff() = runBlocking {
        // isFav is the current state, so false adds the track and true removes it.
        library.toggleFavorite(track(1), isFav = false)
        assertEquals(setOf("v1"), library.favoriteIds.first())
        assertEquals(listOf("v1"), library.favorites.first().map { it.id })
        library.toggleFavorite(track(1), isFav = true)
        assertEquals(emptySet<String>(), library.favoriteIds.first())
    }

    @Test fun historyKeepsTheNewest500() = runBlocking {
        // 505 plays leave only 500 rows, newest first: v505 at the top and v6 at the bottom, so v1
        // to v5 were dropped.
        for (i in 1..505) library.recordPlay(track(i))
        val rows = library.historyRows.first()
        assertEquals(500, rows.size)
        assertEquals("v505", rows.first().videoId)
        assertEquals("v6", rows.last().videoId)
    }

    @Test fun playlistHoldsItsTracksInOrder() = runBlocking {
        val id = library.createPlaylist("Mix")
        // The same track may sit in a playlist twice; each row gets the next position, 0, 1, 2.
        library.addToPlaylist(id, track(1)); library.addToPlaylist(id, track(2)); library.addToPlaylist(id, track(1))
        val rows = library.playlistTracks(id).first()
        assertEquals(listOf("v1", "v2", "v1"), rows.map { it.videoId })
        assertEquals(listOf(0, 1, 2), rows.map { it.position })
        // Removal is by rowId, so only the first v1 goes and the later copy stays.
        library.removeFromPlaylist(rows[0].rowId)
        assertEquals(listOf("v2", "v1"), library.playlistTracks(id).first().map { it.videoId })
        val pl = library.playlists.first().single { it.id == id }
        library.renamePlaylist(pl, "Road")
        assertEquals("Road", library.playlists.first().single { it.id == id }.name)
        library.deletePlaylist(pl)
        assertTrue(library.playlists.first().none { it.id == id })
        // After deleting, playlistCount for the old id reads 0.
        assertEquals(0, library.playlistCount(id).first())
    }

    /** An update finds the database an older release left (schema 3): it opens, and the library works. */
    @Test fun aDatabaseOfAnOlderSchemaOpensAfterAnUpdate() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // Clears ForteDb's cached instance through reflection, so the next Library opens the file
        // afresh instead of reusing the database already open.
        ForteDb::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        context.deleteDatabase("forte.db")
        // Leaves an empty file whose version is 3, as an older release would have left it.
        context.openOrCreateDatabase("forte.db", 0, null).apply { version = 3 }.close()
        val updated = Library(context)
        updated.toggleFavorite(track(1), isFav = false)
        assertEquals(setOf("v1"), updated.favoriteIds.first())
    }

    @Test fun followAcceptsAMissingAvatar() = runBlocking {
        // isFollowing is the current state: false follows and true unfollows, and a null avatar is
        // stored as null.
        library.toggleFollow("https://music.youtube.com/channel/UC1", "Artist", null, isFollowing = false)
        assertNull(library.follows.first().single().avatarUrl)
        library.toggleFollow("https://music.youtube.com/channel/UC1", "Artist", null, isFollowing = true)
        assertEquals(0, library.follows.first().size)
    }
}
