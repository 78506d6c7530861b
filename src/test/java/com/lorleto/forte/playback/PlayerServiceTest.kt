/*
 * Plays one fixed track through the app's shared player, then starts PlayerService from the exact
 * intent the player sent, as the system would, and checks what the service exposes: its foreground
 * notification, media-button handling through its session, pausing when the app leaves the
 * foreground, and the home-screen widget. Every test except widget setup goes through service(),
 * which waits until the player reports playing with a position past zero, so the service has a
 * live track to show. The player hangs off the application object, so release() frees it after
 * each test.
 */
package com.lorleto.forte.playback

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.session.MediaSession
import android.media.session.MediaSessionManager.RemoteUserInfo
import android.os.Bundle
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import android.view.KeyEvent
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.lorleto.forte.ForteApp
import com.lorleto.forte.R
import com.lorleto.forte.data.StandInTest
import com.lorleto.forte.data.Track
import com.lorleto.forte.widget.ForteWidget
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Issue 5 job 12: the service's notification and media buttons, background play, and the widget, with ForteApp's player. */
@Config(shadows = [PacedAudioTrack::class])
class PlayerServiceTest : StandInTest() {
    private val app: ForteApp = ApplicationProvider.getApplicationContext()
    /**
     * Getters rather than stored values, so each read sees the current player and its latest
     * state, which the polling waits depend on.
     */
    private val ctl get() = app.player
    private val s get() = ctl.state.value
    private val fjord = Track("nwFjord0001", "Fjord Lights", "Northwind", null, 214, null)

    /**
     * Runs after every test, pass or fail, so a test that ends mid-playback does not leave the
     * player holding its resources.
     */
    @After fun release() = ctl.player.release()

    /**
     * Hands turnUntil a reader of the latest state plus the condition, so every wait re-reads the
     * player instead of a captured snapshot.
     */
    private fun until(cond: () -> Boolean) = turnUntil({ s }, cond)

    /** Plays [fjord] and brings up the service the player asked for, as the system would. */
    private fun service(): PlayerService {
        ctl.play(fjord)
        // Pops the start request recorded by the shadow application; the assertion shows that play
        // alone asked for PlayerService.
        val started = shadowOf(app).nextStartedService
        assertEquals(PlayerService::class.java.name, started.component?.className)
        // Builds the service from that same intent and runs create() before startCommand, the
        // order the system uses.
        val service = Robolectric.buildService(PlayerService::class.java, started).create().startCommand(0, 1).get()
        // A position above zero shows audio actually advanced under the paced track shadow, not
        // just that play was requested.
        until { s.playing && s.positionMs > 0 }
        return service
    }

    @Test fun notificationShowsTheTrackWithItsButtons() {
        val service = service()
        // Polls until the notification carries three actions; reading it right after start could
        // catch an earlier post without its buttons.
        until { shadowOf(service).lastForegroundNotification?.actions?.size == 3 }
        val n = shadowOf(service).lastForegroundNotification
        assertEquals("Fjord Lights", shadowOf(n).contentTitle)
        assertEquals("Northwind", shadowOf(n).contentText)
        // Order matters here, and the middle label reads "Pause" because the player is playing at
        // this point.
        assertEquals(listOf("Previous", "Pause", "Next"), n.actions.map { it.title.toString() })
        // The cover comes though the player's position ticks on while it loads.
        until { shadowOf(service).lastForegroundNotification?.getLargeIcon() != null }
        // A stopped service no longer follows the player.
        service.onDestroy()
        ctl.pause()
        until { !s.playing }
        // A second of main-looper time lets any pending update run; the null afterwards shows
        // nothing was posted once the service was destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(shadowOf(service).lastForegroundNotification)
    }

    /** A key reaches the service's session the way the system hands it over (the binder hop has no shadow). */
    @Test fun mediaButtons() {
        // Reflection reads the private session field so the keys reach the same MediaSessionCompat
        // the service registered.
        val session = PlayerService::class.java.getDeclaredField("session").also { it.isAccessible = true }
            .get(service()) as MediaSessionCompat
        val post = MediaSession::class.java.getDeclaredMethod("postToCallback", RemoteUserInfo::class.java,
            Int::class.java, Any::class.java, Bundle::class.java).also { it.isAccessible = true }
        // Each press sends only an ACTION_DOWN key event wrapped in an ACTION_MEDIA_BUTTON intent,
        // with the app's own package as the remote caller.
        fun press(code: Int) = post(session.mediaSession, RemoteUserInfo(app.packageName, 0, 0), 2,
            Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, code)), null)
        // Pause and then play: each wait shows the session passed that key through to the player.
        press(KeyEvent.KEYCODE_MEDIA_PAUSE)
        until { !s.playing }
        press(KeyEvent.KEYCODE_MEDIA_PLAY)
        until { s.playing }
    }

    @Test fun backgroundPlaySetting() {
        service()
        // With the setting untouched, a second in the background leaves playback running.
        app.appForeground.value = false
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(s.playing)
        // Returning to the foreground and idling first makes the next switch to background a fresh
        // change seen with the setting off.
        app.appForeground.value = true
        shadowOf(Looper.getMainLooper()).idle()
        app.settings.setBackgroundPlay(false)
        app.appForeground.value = false
        until { !s.playing }
    }

    @Test fun widgetShowsTheTrackAndItsButtonsDriveThePlayer() {
        // Declares the widget feature so the shadow AppWidgetManager will host a widget.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_APP_WIDGETS, true)
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // The widget exists before playback starts, so the track's update has a view to land in.
        val id = widgets.createWidget(ForteWidget::class.java, R.layout.widget_forte)
        val service = service()
        // getViewFor is called again on each poll because an update can replace the widget's view.
        until { widgets.getViewFor(id).findViewById<TextView>(R.id.widget_title)?.text == "Fjord Lights" }
        assertEquals("Northwind", widgets.getViewFor(id).findViewById<TextView>(R.id.widget_artist)?.text)
        // Delivers the widget's toggle straight to onStartCommand with a second start id; since
        // the track is playing, the toggle pauses it.
        service.onStartCommand(Intent(app, PlayerService::class.java).setAction(ForteWidget.ACTION_TOGGLE), 0, 2)
        until { !s.playing }
    }
}
