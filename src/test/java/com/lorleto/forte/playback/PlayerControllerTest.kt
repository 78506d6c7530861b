package com.lorleto.forte.playback

import android.app.Application
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.lorleto.forte.data.AudioQuality
import com.lorleto.forte.data.Library
import com.lorleto.forte.data.SettingsStore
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
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Issue 5 jobs, each through a PlayerController built as ForteApp builds it, streaming from the stand-in. */
class PlayerControllerTest : StandInTest() {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var settings: SettingsStore
    private lateinit var library: Library
    private lateinit var ctl: PlayerController
    private val messages = mutableListOf<String>()
    private val s get() = ctl.state.value

    private val fjord = Track("nwFjord0001", "Fjord Lights", "Northwind", null, 214, null)
    private val pines = Track("nwPine00002", "Under the Pines", "Northwind", null, 188, null)
    private val raven = Track("nwRaven0003", "Raven Song", "Northwind", null, 247, null)

    @Before fun build() {
        library = Library(app)
        settings = SettingsStore(app)
        ctl = PlayerController(app, library, settings).also { it.onUserMessage = { m -> messages += m } }
    }

    @After fun release() = ctl.player.release()

    /** Turns the main looper (and so the clock) until [cond] holds. */
    private fun until(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out at $s ${ctl.player.playerError} $messages" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(2)
        }
    }

    private fun playing(vararg tracks: Track, index: Int = 0) {
        ctl.playQueue(tracks.toList(), index)
        until { s.playing && s.positionMs > 0 }
    }

    @Test fun playStreamsAndMoves() {
        playing(fjord, pines)
        assertEquals("nwFjord0001", s.current?.id)
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("kbps"))
        val at = s.positionMs
        until { s.positionMs > at + 2000 }
    }

    @Test fun nextTrackFollows() {
        playing(fjord, pines)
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
        assertEquals(listOf("nwFjord0001", "nwRaven0003", "nwPine00002", "nwRaven0003"), s.queue.map { it.id })
        ctl.removeAt(1)
        ctl.jumpTo(2)
        until { s.current?.id == "nwRaven0003" && s.playing }
        ctl.removeAt(2)
        assertEquals(listOf("nwFjord0001", "nwPine00002"), s.queue.map { it.id })
        assertEquals(1, s.index)
    }

    @Test fun shuffle() {
        playing(fjord, pines, raven)
        ctl.setShuffle(true)
        ctl.next(true)
        assertNotEquals(0, s.index)
        until { s.playing }
    }

    @Test fun repeat() {
        playing(fjord, pines, index = 1)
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
        assertTrue(s.radio && s.origin == "Radio · Fjord Lights")
        val first = s.queue.size
        ctl.jumpTo(s.queue.lastIndex)
        until { s.queue.size > first }
        assertEquals(s.queue.size, s.queue.distinctBy { it.id }.size)
    }

    @Test fun moreLikeThis() {
        playing(fjord)
        ctl.leanIntoSimilar(fjord)
        until { s.queue.size > 1 }
        assertTrue(s.queue.size <= 9)
    }

    @Test fun crossfade() {
        settings.setCrossfadeSec(4)
        playing(fjord, pines)
        ctl.seekTo(s.durationMs - 3000)
        until { ctl.player.volume < 1f }
        until { s.current?.id == "nwPine00002" && s.playing }
        until { ctl.player.volume == 1f }
    }

    @Test fun sleepTimerByMinutes() {
        playing(fjord)
        ctl.armSleepTimer(1)
        assertTrue(s.sleepEndsAtMs > 0)
        until { !s.playing }
        assertEquals(0L, s.sleepEndsAtMs)
    }

    @Test fun sleepAtTrackEnd() {
        playing(fjord, pines)
        ctl.armSleepEndOfTrack()
        ctl.seekTo(s.durationMs - 500)
        until { !s.sleepAtTrackEnd }
        assertFalse(s.playing)
        assertEquals(0, s.index)
    }

    @Test fun skipSilence() {
        settings.setSkipSilence(true)
        playing(fjord)
        assertTrue(ctl.player.skipSilenceEnabled)
    }

    @Test fun speed() {
        playing(fjord)
        ctl.setSpeed(3f)
        assertEquals(2f, s.speed)
        assertEquals(2f, ctl.player.playbackParameters.speed)
    }

    /** The stand-in's formats: 160 kbps at the top, 48 kbps at the bottom. */
    @Test fun qualityByNetworkAndDataSaver() {
        settings.setWifiQuality(AudioQuality.HIGH)
        settings.setMobileQuality(AudioQuality.LOW)
        playing(fjord)
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("48 kbps"))
        val cm = app.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork,
            ShadowNetworkCapabilities.newInstance().also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
        playing(pines)
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("160 kbps"))
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        settings.setMobileQuality(AudioQuality.HIGH)
        settings.setDataSaver(true)
        playing(raven)
        assertTrue(s.streamInfo!!, s.streamInfo!!.contains("48 kbps"))
    }

    @Test fun audioOutputChoice() {
        val am = app.getSystemService(AudioManager::class.java)
        shadowOf(am).setOutputDevices(listOf(
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build(),
            AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build()))
        val bt = ctl.audioOutputs().first { it.kind == "Bluetooth" }
        assertTrue(ctl.selectAudioOutput(bt.id))
        assertEquals(bt.name, s.outputName)
        ctl.clearAudioOutput()
        assertEquals(null, s.outputName)
    }

    @Test fun effects() {
        settings.setEq(true, 1, 500)
        playing(fjord)
        val mine = ShadowAudioEffect.getAudioEffects().filter { shadowOf(it).audioSession == ctl.player.audioSessionId }
        assertTrue(mine.filterIsInstance<Equalizer>().single().enabled)
        assertEquals(500, mine.filterIsInstance<BassBoost>().single().roundedStrength.toInt())
        settings.setEq(false, 1, 500)
        until { !mine.filterIsInstance<Equalizer>().single().enabled }
    }

    @Test fun downloadedTrackPlaysFromItsFile() {
        val rate = 8000; val n = rate * 2 * 20
        val file = File(app.filesDir, "fjord.wav")
        file.writeBytes(ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN).put("RIFF".toByteArray())
            .putInt(36 + n).put("WAVEfmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(rate)
            .putInt(rate * 2).putShort(2).putShort(16).put("data".toByteArray()).putInt(n).array())
        runBlocking { library.markDownloaded(fjord, file.path) }
        playing(fjord)
        assertEquals("Saved file · offline", s.streamInfo)
    }

    @Test fun sessionSavedAndRestored() {
        playing(fjord, pines, raven, index = 1)
        ctl.setShuffle(true)
        ctl.pause()
        val again = PlayerController(app, library, settings)
        again.restoreSession()
        assertEquals(s.queue.map { it.id }, again.state.value.queue.map { it.id })
        assertEquals(1, again.state.value.index)
        assertTrue(again.state.value.shuffle && !again.state.value.playing)
        again.player.release()
    }
}
