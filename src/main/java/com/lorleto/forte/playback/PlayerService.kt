package com.lorleto.forte.playback

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.IBinder
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.KeyEvent

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.media.app.NotificationCompat.MediaStyle
import androidx.media.session.MediaButtonReceiver

import coil.Coil
import coil.request.ImageRequest

import com.lorleto.forte.ForteApp
import com.lorleto.forte.MainActivity
import com.lorleto.forte.R
import com.lorleto.forte.data.bigArtwork
import com.lorleto.forte.widget.ForteWidget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.collectLatest

/**
 * Runs playback as a foreground service with a MediaSession so lock-screen/notification/headset
 * controls work, and shows a media-style notification during playback. Playback itself is
 * driven through [PlayerController].
 */
class PlayerService : Service() {

    val controller: PlayerController get() = ForteApp.instance.player
    private lateinit var session: MediaSessionCompat
    /**
     * SupervisorJob keeps a failure in one collector from cancelling the other. Main is used
     * because the session and notification are updated from update().
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    private var artwork: Bitmap? = null
    private var artworkFor: String? = null

    /** Whether the service currently runs in the foreground. */
    private var inForeground = false
    // Avoids re-writing the exact same widget state whenever a position/buffer tick
    // re-emits an unchanged track/playing combination.
    private var widgetKey: String? = null

    override fun onCreate() {
        super.onCreate()
        getSystemService(NotificationManager::class.java)!!
            .createNotificationChannel(
                NotificationChannel(CHANNEL_ID, "Playback", NotificationManager.IMPORTANCE_LOW)
            )

        // Called first in onCreate because a service started with startForegroundService must call
        // startForeground within a short system time limit.
        val fgOk = ensureForeground()

        // The controller is read once, because the getter reads ForteApp.instance.player on every
        // access.
        val ctl = controller
        session = MediaSessionCompat(this, "Forte").apply {
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() = ctl.resume()
                override fun onPause() = ctl.pause()
                override fun onSkipToNext() { ctl.next(true) }
                override fun onSkipToPrevious() = ctl.previous()
                override fun onSeekTo(pos: Long) = ctl.seekTo(pos)
                override fun onStop() = ctl.stopAndClear()
            })
            isActive = true
        }

        controller.onPlaybackStopped = {
            inForeground = false
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
        }

        // Each state is handled whole: a newer one waits for the artwork load under way instead of
        // cancelling it, which would leave artworkFor naming a track whose cover never came.
        scope.launch {
            controller.state.collect { update(it) }
        }

        // When Background play is off, a track must never keep playing once the app
        // leaves the foreground.
        scope.launch {
            ForteApp.instance.appForeground.collectLatest { fg ->
                if (!fg && !ForteApp.instance.settings.settings.value.backgroundPlay &&
                    controller.state.value.playing) {
                    controller.pause()
                }
            }
        }

        // stopSelf comes only after session is initialized, because onDestroy reads the lateinit
        // session and would throw if it were unset.
        if (!fgOk) {
            stopSelf()
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Re-assert foreground before handling the command.
        if (!ensureForeground()) {
            // Couldn't go to the foreground (background start refused). Stop cleanly
            // instead of crashing — the user can reopen Forte and resume.
            stopSelf()
            // NOT_STICKY keeps the system from recreating a service that could not enter the
            // foreground.
            return START_NOT_STICKY
        }
        // Buttons built with MediaButtonReceiver arrive here as ACTION_MEDIA_BUTTON. Dispatching
        // the key event to the session routes it to the callback set in onCreate.
        intent?.takeIf { it.action == Intent.ACTION_MEDIA_BUTTON }
            ?.getParcelableExtra<KeyEvent?>(Intent.EXTRA_KEY_EVENT)
            ?.let { session.controller.dispatchMediaButtonEvent(it) }
        // Home-screen widget transport buttons drive the same controller.
        when (intent?.action) {
            ForteWidget.ACTION_TOGGLE -> controller.togglePlayPause()
            ForteWidget.ACTION_NEXT -> controller.next(true)
            ForteWidget.ACTION_PREV -> controller.previous()
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // The collectors end with the service; a new one starts its own in onCreate.
        scope.cancel()
        session.isActive = false
        session.release()
        super.onDestroy()
    }

    private fun ensureForeground(): Boolean {
        if (inForeground) return true
        // Request code 0 with FLAG_UPDATE_CURRENT means this and the playback notification share
        // one PendingIntent. FLAG_IMMUTABLE is required on newer Android versions.
        val tap = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // startForeground can throw when the system refuses a foreground start from the
        // background. The failure becomes a false return instead of a crash.
        val ok = runCatching {
            startForeground(
                NOTIF_ID,
                NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Preparing playback")
                    .setContentIntent(tap)
                    .setOngoing(true)
                    .build(),
            )
        }.isSuccess
        if (ok) inForeground = true
        return ok
    }

    suspend fun update(state: PlaybackState) {
        val track = state.current
        // With no current track, the notification is removed but the service keeps running. Only
        // onPlaybackStopped calls stopSelf.
        if (track == null) {
            inForeground = false
            stopForeground(STOP_FOREGROUND_REMOVE)
            return
        }
        // artworkFor is set before the load starts, so a load that yields null is not retried for
        // the same track id. Artwork is reloaded only when the track id changes.
        if (artworkFor != track.id) {
            artworkFor = track.id
            artwork = track.thumbUrl?.let { url ->
                withContext(Dispatchers.IO) {
                    runCatching {
                        val loader = Coil.imageLoader(this@PlayerService)
                        val req = ImageRequest.Builder(this@PlayerService).data(bigArtwork(url)).build()
                        (loader.execute(req).drawable as? BitmapDrawable)?.bitmap
                    }.getOrNull()
                }
            }
        }

        // Mirror the now-playing track to the home-screen widget.
        val widgetKeyNow = "${track.id}|${state.playing}|${artwork != null}"
        // The key includes whether artwork is present, so the widget is written once without art
        // and again when the bitmap arrives. Example: "t1|true|false" becomes "t1|true|true".
        if (widgetKeyNow != widgetKey) {
            widgetKey = widgetKeyNow
            runCatching {
                // A widget failure is ignored so it cannot block the session and notification
                // updates that follow.
                ForteWidget.push(this, track.title, track.artist, state.playing, artwork)
            }
        }

        val md = MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.artist)
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, state.durationMs)
        artwork?.let { md.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, it) }
        session.setMetadata(md.build())
        // Buffering wins over playing, so a stalled track reports STATE_BUFFERING even while
        // playing is true.
        val ps = if (state.buffering) PlaybackStateCompat.STATE_BUFFERING
            else if (state.playing) PlaybackStateCompat.STATE_PLAYING
            else PlaybackStateCompat.STATE_PAUSED
        // The position is a snapshot at speed 1f, so session clients extrapolate progress between
        // updates.
        session.setPlaybackState(
            PlaybackStateCompat.Builder()
                .setActions(
                    PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY or
                        PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SEEK_TO
                )
                .setState(ps, state.positionMs, 1f)
                .build()
        )

        val tap = PendingIntent.getActivity(
            this, 0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        // Actions are added as previous, play/pause, next. setShowActionsInCompactView(0, 1, 2)
        // depends on that order. setOngoing(state.playing) lets a paused notification be swiped
        // away, which fires the ACTION_STOP delete intent.
        val notif = runCatching { NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(track.title)
            .setContentText(track.artist)
            .setLargeIcon(artwork)
            .setContentIntent(tap)
            // Swiping the notification away stops playback.
            .setDeleteIntent(
                MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_STOP)
            )
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(
                NotificationCompat.Action(
                    R.drawable.ic_prev,
                    "Previous",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS),
                )
            )
            .addAction(
                NotificationCompat.Action(
                    if (state.playing) R.drawable.ic_pause else R.drawable.ic_play,
                    if (state.playing) "Pause" else "Play",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(
                        this, if (state.playing) PlaybackStateCompat.ACTION_PAUSE else PlaybackStateCompat.ACTION_PLAY,
                    ),
                )
            )
            .addAction(
                NotificationCompat.Action(
                    R.drawable.ic_next,
                    "Next",
                    MediaButtonReceiver.buildMediaButtonPendingIntent(this, PlaybackStateCompat.ACTION_SKIP_TO_NEXT),
                )
            )
            .setStyle(
                MediaStyle()
                    .setMediaSession(session.sessionToken)
                    .setShowActionsInCompactView(0, 1, 2)
            )
            .setOngoing(state.playing)
            .build()
        }.getOrElse {
            // Fallback: plain, action-less notification if the media-style one can't be built.
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(track.title)
                .setContentText(track.artist)
                .setContentIntent(tap)
                .build()
        }
        // A failed startForeground leaves inForeground false, so the next onStartCommand retries
        // through ensureForeground instead of assuming the service is still in the foreground.
        inForeground = runCatching { startForeground(NOTIF_ID, notif) }.isSuccess
    }

    companion object {
        private const val CHANNEL_ID = "playback"
        private const val NOTIF_ID = 1

        /** True when the last attempt to start the service was refused by the system. */
        @Volatile
        var startRefused: Boolean = false
            private set

        fun start(context: Context) {
            val intent = Intent(context, PlayerService::class.java)
            // startForegroundService() itself can throw when the app isn't in the
            // foreground. Tolerated here, but surfaced via startRefused so the UI can
            // explain why there is no media-style notification.
            startRefused = runCatching { ContextCompat.startForegroundService(context, intent) }.isFailure
        }
    }
}
