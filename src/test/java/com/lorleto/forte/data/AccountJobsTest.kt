/*
 * Checks the signed-in account calls of YtAccount against the StandIn server: liked songs, albums
 * and artists, like and dislike, account playlists, the identity lookup, signing out and play
 * registration. Each test first calls signIn, which puts the account's cookies in the WebView
 * cookie jar. It then runs its body through io, so that code hopping to the main thread can
 * finish.
 */
package com.lorleto.forte.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 3 jobs of a signed-in account: likes, YouTube playlists, identity, sign out, plays. */
class AccountJobsTest : StandInTest() {
    @Test fun likedSongsIdsAndLibrary() = io {
        signIn()
        assertEquals("Fjord Lights", YtAccount.likedSongs().first().title)
        assertEquals(10, YtAccount.likedIds().size)
        assertEquals(listOf("Fjord Lights", "Night Tides"), likedAlbums().map { it.title })
        assertEquals(listOf("Northwind", "DJ Halcyon"), subscribedArtistCards().map { it.title })
    }

    @Test fun likeUnlikeDislike() = io {
        signIn()
        // Liking and then unliking the same id shows that setLiked adds the id to, and removes it
        // from, the set likedIds returns.
        YtAccount.setLiked("ltLante0014", true)
        assertTrue("ltLante0014" in YtAccount.likedIds())
        YtAccount.setLiked("ltLante0014", false)
        assertFalse("ltLante0014" in YtAccount.likedIds())
        // A disliked song is expected to be left out of a radio started from another song.
        YtAccount.setDisliked("dhPulse0022", true)
        assertTrue(YtAccount.radioStart("dhNight0021").tracks.none { it.id == "dhPulse0022" })
    }

    @Test fun createPlaylistAndAddToIt() = io {
        signIn()
        // The id createYtPlaylist returns is fed straight to addToYtPlaylist and playlistPage.
        val id = YtAccount.createYtPlaylist("Gym")
        YtAccount.addToYtPlaylist(id, "dhPulse0022")
        val page = YtAccount.playlistPage(id)
        assertEquals("Gym", page.title)
        assertEquals(listOf("dhPulse0022"), page.tracks.map { it.id })
    }

    @Test fun identity() = io {
        signIn()
        val info = YtAccount.accountInfo()!!
        assertEquals("Ada Listener", info.name)
        assertEquals("@adalistener", info.handle)
        assertTrue(info.avatarUrl!!.endsWith("=s512-c-k"))
    }

    /** A delegated shape refused with 401 (a stale dataSyncId) moves the ladder on to the plain one. */
    @Test fun identityLadderMovesOnAfter401() = io {
        signIn()
        // Forces a session scope and stamps it with the SAPISID of the cookies now in the jar, so
        // the lookup starts from that scope's delegated shape.
        YtAccount.sessionScope = YtAccount.SessionScope("0", "999", null, null)
        YtAccount.scopeStamp = YtAccount.sapisidOf(YtAccount.sessionCookies())
        assertEquals("Ada Listener", YtAccount.accountInfo()?.name)
        // lastIdentityCheck is also the failure message, so a broken ladder shows each step it
        // tried.
        assertTrue(YtAccount.lastIdentityCheck!!, YtAccount.lastIdentityCheck!!.contains("menu: 401>ok"))
    }

    @Test fun signOut() = io {
        signIn()
        assertTrue(YtAccount.isSignedIn())
        YtAccount.signOut()
        assertFalse(YtAccount.isSignedIn())
        // After sign out the liked list call fails, and its message carries the HTTP status in
        // parentheses.
        assertTrue(runCatching { YtAccount.likedSongs() }.exceptionOrNull()!!.message!!.contains("(401)"))
    }

    @Test fun registerAPlay() = io {
        signIn()
        YtAccount.registerWatch("ltEmber0012")
        assertEquals("ltEmber0012", history().first().id)
    }
}
