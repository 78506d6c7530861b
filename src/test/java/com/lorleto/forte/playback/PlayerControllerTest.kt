/*
 * Drives the PlayerController that ForteApp builds through real playback of streams from the
 * StandIn server. The tests cover starting and moving through a queue, queue edits, shuffle and
 * repeat, radio, crossfade, sleep timers, speed, skip silence, quality by network, output devices,
 * audio effects, offline files and session restore. Background work runs off the main thread while
 * turnUntil turns the main looper. The PacedAudioTrack shadow reads that looper's clock, so a
 * track's position only advances as simulated time passes. bound reads, through reflection, the
 * effects AudioEffects holds for the player's session.
 */
package com.lorleto.forte.playback

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.AudioTrack
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.AudioQuality
import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.StandInTest
import com.lorleto.forte.data.Track
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Issue 5 jobs, each through the PlayerController ForteApp builds, streaming from the stand-in. */
@Config(shadows = [PacedAudioTrack::class])
class PlayerControllerTest : StandInTest() {
    /**
     * ForteApp is the application Robolectric creates, so settings, library and player are the
     * ones the app itself uses.
     */
    private val app: ForteApp = ApplicationProvider.getApplicationContext()
    private val settings get() = app.settings
    private val library get() = app.library
    private val ctl get() = app.player
    /**
     * A getter, so each read gives the newest state value.
     */
    private val s get() = ctl.state.value

    private val fjord = Track("nwFjord0001", "Fjord Lights", "Northwind", null, 214, null)
    private val pines = Track("nwPine00002", "Under the Pines", "Northwind", null, 188, null)
    private val raven = Track("nwRaven0003", "Raven Song", "Northwind", null, 247, null)

    /**
     * Releases the player after each test.
     */
    @After fun release() = ctl.player.release()

    /**
     * On a time-out, the message shows the state and the player's error.
     */
    private fun until(cond: () -> Boolean) = turnUntil({ "$s ${ctl.player.playerError}" }, cond)

    private fun playing(vararg tracks: Track, index: Int = 0) {
        ctl.playQueue(tracks.toList(), index)
        // Waits until the position has moved, so the track is really playing rather than just
        // buffered.
        until { s.playing && s.positionMs > 0 }
    }

    @Test fun playStreamsAndMoves() {
        playing(fjord, pines)
        assertEquals("nwFjord0001", s.current?.id)
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("kbps"))
        val at = s.positionMs
        until { s.positionMs > at + 2000 }
    }

    @Test fun aSignedInPlayIsRegistered() {
        signIn()
        playing(raven)
        until { runBlocking { com.lorleto.forte.data.history() }.firstOrNull()?.id == raven.id }
    }

    @Test fun aSongTappedWhileAnotherStartsIsPlayed() {
        // The second playQueue comes while the first start is still pending, and the later choice,
        // pines, must win with no error message.
        ForteEngine.invalidate(fjord.id) // a resolve that has to wait for the network
        ctl.playQueue(listOf(fjord, pines, raven), 0)
        // One idle runs the first request's main-thread work before the second tap.
        shadowOf(Looper.getMainLooper()).idle()
        ctl.playQueue(listOf(fjord, pines, raven), 1)
        until { s.playing && s.positionMs > 0 }
        assertEquals(pines.id, s.current?.id)
        assertEquals(null, s.message)
    }

    @Test fun nextTrackFollows() {
        playing(fjord, pines)
        // Seeking half a second before the end lets the track finish and the queue move on.
        ctl.seekTo(s.durationMs - 500)
        until { s.current?.id == "nwPine00002" && s.playing }
    }

    @Test fun pauseAndResume() {
        playing(fjord)
        ctl.pause()
        until { !s.playing }
        ctl.togglePlayPause()
        until { s.playing }
    }

    @Test fun previousRestartsPastTenSeconds() {
        playing(fjord, pines, index = 1)
        // 15 s is past the ten-second line, so the first previous restarts the song and the second
        // goes back one track.
        ctl.seekTo(15_000); until { ctl.player.currentPosition >= 15_000 }
        ctl.previous()
        assertEquals(1, s.index)
        assertTrue(ctl.player.currentPosition < 10_000)
        ctl.previous()
        assertEquals(0, s.index)
    }

    @Test fun seek() {
        playing(fjord)
        ctl.seekTo(60_000)
        until { s.positionMs >= 60_000 }
    }

    @Test fun queueEdits() {
        playing(fjord, pines)
        ctl.addToQueue(raven)
        ctl.enqueueNext(raven)
        // addToQueue appends raven; enqueueNext then inserts it right after the current track at
        // index 0.
        assertEquals(listOf("nwFjord0001", "nwRaven0003", "nwPine00002", "nwRaven0003"), s.queue.map { it.id })
        // Removing index 1 leaves fjord, pines, raven, so jumpTo(2) plays raven.
        ctl.removeAt(1)
        ctl.jumpTo(2)
        until { s.current?.id == "nwRaven0003" && s.playing }
        // Removing the playing entry at index 2 leaves index 1, at pines.
        ctl.removeAt(2)
        assertEquals(listOf("nwFjord0001", "nwPine00002"), s.queue.map { it.id })
        assertEquals(1, s.index)
    }

    @Test fun shuffle() {
        playing(fjord, pines, raven)
        ctl.setShuffle(true)
        ctl.next(true)
        // With shuffle on, next lands somewhere other than index 0.
        assertNotEquals("$s", 0, s.index)
        until { s.playing }
    }

    @Test fun repeat() {
        playing(fjord, pines, index = 1)
        // One cycle sets ALL, so the end of the last track wraps to index 0; a second cycle sets
        // repeat-one on the player.
        ctl.cycleRepeat()
        assertEquals(RepeatMode.ALL, s.repeat)
        ctl.seekTo(s.durationMs - 500)
        until { s.index == 0 && s.playing }
        ctl.cycleRepeat()
        assertEquals(Player.REPEAT_MODE_ONE, ctl.player.repeatMode)
    }

    @Test fun radioStartsAndRefills() {
        ctl.startRadio(fjord)
        until { s.queue.size > 1 }
        // origin names the seed track.
        assertTrue(s.radio && s.origin == "Radio · Fjord Lights")
        val first = s.queue.size
        // Jumping to the last entry is expected to bring a refill, and the grown queue holds no
        // duplicate ids.
        ctl.jumpTo(s.queue.lastIndex)
        until { s.queue.size > first }
        assertEquals(s.queue.size, s.queue.distinctBy { it.id }.size)
    }

    @Test fun moreLikeThis() {
        playing(fjord)
        ctl.leanIntoSimilar(fjord)
        until { s.queue.size > 1 }
        // The queue grows but stays at nine entries or fewer.
        assertTrue(s.queue.size <= 9)
    }

    @Test fun crossfade() {
        settings.setCrossfadeSec(4)
        playing(fjord, pines)
        // Three seconds before the end lies inside the four-second crossfade, so the volume falls
        // below 1, the next track starts, and the volume returns to 1.
        ctl.seekTo(s.durationMs - 3000)
        until { ctl.player.volume < 1f }
        until { s.current?.id == "nwPine00002" && s.playing }
        until { ctl.player.volume == 1f }
    }

    @Test fun sleepTimerByMinutes() {
        playing(fjord)
        // A one-minute timer; the looper's clock reaches it well within turnUntil's 30 s of real
        // time.
        ctl.armSleepTimer(1)
        assertTrue(s.sleepEndsAtMs > 0)
        until { !s.playing }
        // When the timer fires, playback stops and sleepEndsAtMs is reset to 0.
        assertEquals(0L, s.sleepEndsAtMs)
    }

    @Test fun sleepAtTrackEnd() {
        playing(fjord, pines)
        ctl.armSleepEndOfTrack()
        ctl.seekTo(s.durationMs - 500)
        // Once the track ends the flag clears and playback stops, and the queue stays on the first
        // track instead of moving to pines.
        until { !s.sleepAtTrackEnd }
        assertFalse(s.playing)
        assertEquals("$s", 0, s.index)
    }

    @Test fun skipSilence() {
        settings.setSkipSilence(true)
        playing(fjord)
        assertTrue(ctl.player.skipSilenceEnabled)
    }

    @Test fun speed() {
        playing(fjord)
        ctl.setSpeed(3f)
        // A request for 3x is clamped to 2x, both in the state and on the player.
        assertEquals(2f, s.speed)
        assertEquals(2f, ctl.player.playbackParameters.speed)
    }

    /** The stand-in's formats: 160 kbps at the top, 48 kbps at the bottom; the network is metered mobile, then Wi-Fi. */
    @Test fun qualityByNetworkAndDataSaver() {
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        // Gives the active network a single transport, cellular or Wi-Fi.
        fun on(transport: Int) = shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(transport) })
        shadowOf(cm).setDefaultNetworkActive(true)
        settings.setWifiQuality(AudioQuality.HIGH)
        settings.setMobileQuality(AudioQuality.LOW)
        on(NetworkCapabilities.TRANSPORT_CELLULAR)
        playing(fjord)
        // On mobile the LOW setting picks 48 kbps.
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("48 kbps"))
        on(NetworkCapabilities.TRANSPORT_WIFI)
        playing(fjord) // a replay follows the quality now in force
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("160 kbps"))
        on(NetworkCapabilities.TRANSPORT_CELLULAR)
        settings.setMobileQuality(AudioQuality.HIGH)
        // Data saver then wins over the mobile HIGH setting, so the lowest format is chosen again.
        settings.setDataSaver(true)
        playing(raven)
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("48 kbps"))
    }

    @Test fun audioOutputChoice() {
        val am = app.getSystemService(AudioManager::class.java)
        shadowOf(am).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()))
        // A Bluetooth A2DP device shows as kind "Bluetooth"; selecting it by id makes its name the
        // output name, and clearing the choice sets that name back to null.
        val bt = ctl.audioOutputs().single { it.kind == "Bluetooth" }
        assertTrue(ctl.selectAudioOutput(bt.id))
        assertEquals(bt.name, s.outputName)
        ctl.clearAudioOutput()
        assertEquals(null, s.outputName)
    }

    /** The effects AudioEffects holds for the player's session (Robolectric's effect shadows list none). */
    @Test fun effects() {
        settings.setEq(true, 1, 500)
        playing(fjord)
        // The effects are bound to the player's own audio session.
        assertEquals(ctl.player.audioSessionId, bound<Int>("sessionId"))
        assertTrue(bound<Equalizer>("equalizer").enabled)
        assertEquals(500, bound<BassBoost>("bassBoost").roundedStrength.toInt())
        settings.setEq(false, 1, 500)
        // Turning the EQ off disables both effects, which may take turns of the looper.
        until { !bound<Equalizer>("equalizer").enabled && !bound<BassBoost>("bassBoost").enabled }
    }

    @Test fun downloadedTrackPlaysFromItsFile() {
        // 8000 samples a second, two bytes each, for 20 seconds gives n = 320,000 bytes of zeroed
        // samples.
        val rate = 8000; val n = rate * 2 * 20
        val harbour = Track("nwHarbr0004", "Harbour Morning", "Northwind", null, 199, null)
        val file = File(app.filesDir, "harbour.wav")
        // A 44-byte header for 16-bit mono PCM at that rate, followed by the samples; the RIFF
        // size field is 36 + n.
        file.writeBytes(ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
            .putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate)
            .putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(n).array())
        // Once the track is marked as downloaded, playing it reads the file, and the stream info
        // says so.
        runBlocking { library.markDownloaded(harbour, file.path) }
        playing(harbour)
        assertEquals("Saved file · offline", s.streamInfo)
    }

    @Test fun sessionSavedAndRestored() {
        playing(fjord, pines, raven, index = 1)
        ctl.seekTo(60_000)
        ctl.setShuffle(true)
        ctl.pause()
        // A second controller on the same app, library and settings reads back the saved session.
        val again = PlayerController(app, library, settings) // as ForteApp.onCreate builds it after a restart
        again.restoreSession()
        // The restored session keeps the queue, index 1 and shuffle, and it stays paused.
        assertEquals(s.queue, again.state.value.queue)
        assertEquals(1, again.state.value.index)
        assertTrue(again.state.value.shuffle && !again.state.value.playing)
        // Another song played instead starts at its beginning, not at the restored position.
        again.play(raven)
        turnUntil({ again.state.value }) { again.state.value.playing && again.state.value.positionMs > 0 }
        assertTrue("${again.state.value}", again.state.value.positionMs < 60_000)
        // This second controller's player is not the one the @After method releases.
        again.player.release()
    }
}

/** The effect [AudioEffects] holds under [name] for the player's session. */
@Suppress("UNCHECKED_CAST")
fun <T> bound(name: String) = AudioEffects::class.java.getDeclaredField(name).also { it.isAccessible = true }.get(AudioEffects) as T

/** Turns the main looper, and so the clock, until [cond] holds; [state] tells where a time-out stopped. */
fun turnUntil(state: () -> Any?, cond: () -> Boolean) {
    // Real time, not the looper's clock, bounds the wait at 30 seconds.
    val end = System.currentTimeMillis() + 30_000
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out at ${state()}" }
        // Each turn moves the main looper's clock 50 ms, then sleeps 2 ms so background threads
        // can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(2)
    }
}

/** The audio device plays at the clock's pace, as a real one does: its head moves with time while started, never past what was written. */
@Implements(AudioTrack::class)
class PacedAudioTrack : ShadowAudioTrack() {
    @RealObject private lateinit var track: AudioTrack
    private var head = 0L
    private var since = -1L
    /**
     * Frames played are the head saved at the last pause plus the elapsed time times the sample
     * rate; at 44100 Hz, 500 ms since start adds 22050. since < 0 means stopped.
     */
    private fun played() = head + if (since < 0) 0 else (SystemClock.uptimeMillis() - since) * track.sampleRate / 1000

    /**
     * A start while already running keeps the first start time.
     */
    @Implementation protected fun native_start() { if (since < 0) since = SystemClock.uptimeMillis() }
    /**
     * Folds the elapsed play into head and marks the track stopped.
     */
    @Implementation protected fun native_pause() { head = played(); since = -1 }
    @Implementation protected fun native_stop() = native_pause()
    /**
     * A flush empties the buffer, so the count restarts at 0, timed from now if the track is
     * running.
     */
    @Implementation override fun flush() { super.flush(); head = 0; if (since >= 0) since = SystemClock.uptimeMillis() }
    /**
     * The head never passes what the base shadow reports as written.
     */
    @Implementation override fun getPlaybackHeadPosition() = minOf(played(), super.getPlaybackHeadPosition().toLong()).toInt()
}
