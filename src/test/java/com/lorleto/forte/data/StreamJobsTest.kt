/*
 * Checks calls about a single track: its artwork, its credits and its audio stream. It covers how
 * a format is chosen for each quality and how a refusal reports its reason. Each stream is
 * resolved with fresh = true.
 */
package com.lorleto.forte.data

import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Issue 3 jobs around one track: artwork, credits, and its stream with the format rules and refusals. */
class StreamJobsTest : StandInTest() {
    @Test fun trackArtwork() = io {
        assertEquals("https://lh3.googleusercontent.com/MPREb_nwFjords01=w544-h544-l90-rj", YtAccount.trackArtwork("nwPine00002"))
    }

    @Test fun songCredits() = io {
        assertEquals(listOf("Performed by" to "Northwind", "Written by" to "Ada Strand", "Produced by" to "Ola Berg"),
            trackCreditsList("nwFjord0001").map { it.label to it.value })
    }

    @Test fun resolvedStreamPlaysAndPassesTheBoundaryCheck() = io {
        val audio = ForteEngine.resolve("nwPine00002", AudioQuality.HIGH, false, fresh = true)
        // Asks for the first four bytes; a 206 carrying "RIFF" shows the URL serves ranged audio
        // data.
        val head = YtAccount.http.newCall(Request.Builder().url(audio.url).header("Range", "bytes=0-3").build()).execute()
        assertEquals(206, head.code)
        assertEquals("RIFF", head.body!!.string())
        // boundaryServes is given the URL and sizeBytes from the same resolve.
        assertTrue(ForteEngine.boundaryServes(audio.url, audio.sizeBytes))
    }

    /** HIGH takes the highest bitrate, MEDIUM the nearest 96 kbps, LOW or data saver the lowest; opus wins ties. */
    @Test fun formatChoice() = io {
        fun pick(q: AudioQuality, lowData: Boolean = false) =
            kotlinx.coroutines.runBlocking { ForteEngine.resolve("nwPine00002", q, lowData, fresh = true) }.let { it.format to it.bitrateKbps }
        assertEquals("Opus" to 160, pick(AudioQuality.HIGH))
        // MEDIUM aims at 96 kbps and gets 64, the closest format listed for this song.
        assertEquals("Opus" to 64, pick(AudioQuality.MEDIUM))
        assertEquals("Opus" to 48, pick(AudioQuality.LOW))
        // Data saver overrides HIGH and takes the lowest.
        assertEquals("Opus" to 48, pick(AudioQuality.HIGH, lowData = true))
    }

    @Test fun refusalCarriesTheReason() = io {
        val e = runCatching { ForteEngine.resolve("ltBlock0016", AudioQuality.HIGH, false, fresh = true) }.exceptionOrNull()
        assertTrue(e is ForteEngine.RefusalException)
        // The refusal carries a reason worded for the user.
        assertTrue((e as ForteEngine.RefusalException).userReason.contains("not available in your country"))
    }
}
