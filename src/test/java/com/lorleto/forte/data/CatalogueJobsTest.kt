/*
 * Checks the catalogue calls that need no account against the StandIn server: song, album,
 * playlist and artist search with paging, the home shelves, charts, explore, moods and genres, a
 * channel, playlist paging and radio. Every expectation is a value the server's catalogue serves,
 * so changing that data changes these counts and titles.
 */
package com.lorleto.forte.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 3 jobs that need no account: search, home, charts, explore, moods, channel, playlists, radio. */
class CatalogueJobsTest : StandInTest() {
    @Test fun search() = io {
        // searchSongs returns the first page together with a session that searchMore then pages
        // on.
        val (songs, session) = ForteEngine.searchSongs("cassia vale")
        assertEquals(5, songs.size)
        assertTrue(songs.all { it.artist == "Cassia Vale" && it.durationSec > 0 })
        // The second page holds one song, and afterwards the session's continuation is null, which
        // marks the search as exhausted.
        val (more, _) = ForteEngine.searchMore(session)
        assertEquals(listOf("Paper Planes"), more.map { it.title })
        assertNull(session.continuation)
        assertEquals("Cassia Vale", ForteEngine.searchAlbums("neon").single().artist)
        assertEquals("Road Trip Anthems", ForteEngine.searchPlaylists("road trip").single().title)
        assertEquals("Northwind", ForteEngine.searchArtists("northwind").single().name)
    }

    @Test fun homeShelvesPageThroughAndCharts() = io {
        // Eight shelves come back, in exactly this order.
        val titles = homeFeed(10, null).map { it.title }
        assertEquals(listOf("Quick picks", "Featured playlists", "New releases", "Artists to follow",
            "Chill picks", "Focus picks", "Party picks", "Workout picks"), titles)
        val charts = YtAccount.charts()
        assertEquals("United States", charts.country)
        assertEquals("Neon Hearts", charts.tracks.first().title)
    }

    @Test fun exploreMoodsAndMoodArtwork() = io {
        val explore = YtAccount.explorePage()
        assertEquals(listOf("New albums & singles", "Trending"), explore.shelves.map { it.title })
        assertEquals(8, explore.categories.single().items.size)
        val moods = YtAccount.moodsAndGenres()
        assertEquals(listOf("Moods & moments", "Genres"), moods.map { it.title })
        val chill = moods.first().items.first()
        assertEquals("Chill", chill.title)
        // moodArtwork and browseShelves both take the mood's browseId and params, so the same item
        // opens both its artwork and its shelves.
        assertEquals("https://lh3.googleusercontent.com/PLforteMorningFocus01=w544-h544-l90-rj",
            YtAccount.moodArtwork(chill.browseId, chill.params))
        assertEquals(listOf("Chill playlists", "Chill songs"), YtAccount.browseShelves(chill.browseId, chill.params).map { it.title })
    }

    @Test fun channelPage() = io {
        val page = YtAccount.channelPage("https://music.youtube.com/channel/UCnorthwindFolk00000001")
        assertEquals("Northwind", page.name)
        // The subscriber count comes back as a plain Long, here 1_200_000.
        assertEquals(1_200_000L, page.subscribers)
        assertTrue(page.avatarUrl!!.contains("UCnorthwindFolk00000001"))
    }

    /** Continuation paging: the second page brings the rest, and then there is none. */
    @Test fun playlistPageAndNextPage() = io {
        val first = YtAccount.playlistPage("https://music.youtube.com/playlist?list=PLforteMorningFocus01")
        assertEquals("Morning Focus", first.title)
        assertEquals("Forte Editors", first.uploader)
        assertEquals(10, first.tracks.size)
        // playlistMore returns the whole list so far, not just the new page: the first 10 plus 1
        // more gives 11, and nextPage then becomes null.
        val all = YtAccount.playlistMore(first)
        assertEquals(11, all.tracks.size)
        assertEquals("Lantern", all.tracks.last().title)
        assertNull(all.nextPage)
    }

    @Test fun radioStartRefillAndRelated() = io {
        val start = YtAccount.radioStart("nwFjord0001")
        assertEquals("nwFjord0001", start.tracks.first().id)
        assertEquals(10, start.tracks.size)
        // radioMore takes the continuation radioStart returned; none of the tracks it brings
        // repeat the first batch.
        val more = YtAccount.radioMore("nwFjord0001", start.continuation!!)
        assertTrue(more.tracks.none { it in start.tracks })
        // related for a Cassia Vale song must include at least one other song by her, not the seed
        // itself.
        assertTrue(ForteEngine.related("cvNeonH0006").any { it.artist == "Cassia Vale" && it.id != "cvNeonH0006" })
    }
}
