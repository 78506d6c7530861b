/*
 * Checks that LastGood stores tracks and album refs under a key and reads back lists equal to
 * those written, with every null field still null rather than turned into an empty string or zero.
 */
package com.lorleto.forte.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LastGoodTest {
    @Test fun tracksAndRefsRoundTripKeepingNulls() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val tracks = listOf(Track("a", "A", "X", null, 61, null, 5), Track("b", "B", "Y", "https://c/1", 0, "https://t/b"))
        LastGood.putTracks(context, "t", tracks)
        assertEquals(tracks, LastGood.getTracks(context, "t"))
        val refs = listOf(AlbumRef("u", "Album", null, null, null))
        LastGood.putRefs(context, "r", refs)
        assertEquals(refs, LastGood.getRefs(context, "r"))
    }
}
