/*
 * Keeps a home-screen widget in step with the player. onUpdate and updateAll read the current
 * player state from ForteApp and pass the title, artist and playing flag to push. push rebuilds
 * the whole layout and sends it to every placed instance. The three buttons start PlayerService
 * with distinct action strings, and tapping the artwork opens MainActivity.
 */
package com.lorleto.forte.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.widget.RemoteViews
import com.lorleto.forte.ForteApp
import com.lorleto.forte.MainActivity
import com.lorleto.forte.R
import com.lorleto.forte.playback.PlayerService

/** Home-screen "Now playing" widget: artwork, title/artist, ⏮ ⏯ ⏭, tap → open the app.
 * It mirrors the player state via a RemoteViews push ([push]); buttons send commands to
 * PlayerService. */
class ForteWidget : AppWidgetProvider() {

    /**
     * The ids passed in are not used, because push looks up every placed instance itself.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        // Push the current state synchronously, without artwork; failures are swallowed.
        runCatching {
            // With no current track, title and artist are null, and push shows its fallback
            // labels.
            val s = ForteApp.instance.player.state.value
            push(context, s.current?.title, s.current?.artist, s.playing, art = null)
        }
    }

    companion object {
        /**
         * These are the intent actions on the three button PendingIntents built in push.
         */
        const val ACTION_TOGGLE = "com.lorleto.forte.widget.TOGGLE"
        const val ACTION_NEXT = "com.lorleto.forte.widget.NEXT"
        const val ACTION_PREV = "com.lorleto.forte.widget.PREV"

        /** Pushes the current player state to all widgets, without artwork; failures are swallowed. */
        fun updateAll(context: Context) {
            runCatching {
                val s = ForteApp.instance.player.state.value
                push(context, s.current?.title, s.current?.artist, s.playing, art = null)
            }
        }

        /** Updates every placed widget with the given state; artwork is set only when provided. */
        fun push(context: Context, title: String?, artist: String?, playing: Boolean, art: Bitmap?) {
            // Skip devices without widget support.
            if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_APP_WIDGETS)) return
            val manager = AppWidgetManager.getInstance(context) ?: return
            val ids = manager.getAppWidgetIds(ComponentName(context, ForteWidget::class.java))
            // When no widget is placed, no views are built or sent.
            if (ids.isEmpty()) return

            val views = RemoteViews(context.packageName, R.layout.widget_forte)
            views.setTextViewText(R.id.widget_title, title ?: "Soniko")
            views.setTextViewText(R.id.widget_artist, artist ?: "Nothing playing")
            views.setImageViewResource(R.id.widget_playpause, if (playing) R.drawable.ic_pause else R.drawable.ic_play)
            // With null art, no bitmap is set, so the art view shows whatever the layout itself
            // defines.
            if (art != null) views.setImageViewBitmap(R.id.widget_art, art)

            // Each button gets its own request code and action, so the three PendingIntents stay
            // separate; FLAG_UPDATE_CURRENT reuses an existing match rather than creating a new
            // one.
            views.setOnClickPendingIntent(R.id.widget_playpause, serviceIntent(context, ACTION_TOGGLE, 1))
            views.setOnClickPendingIntent(R.id.widget_next, serviceIntent(context, ACTION_NEXT, 2))
            views.setOnClickPendingIntent(R.id.widget_prev, serviceIntent(context, ACTION_PREV, 3))
            // FLAG_ACTIVITY_SINGLE_TOP reuses MainActivity if it is already on top instead of
            // stacking a new copy.
            views.setOnClickPendingIntent(
                R.id.widget_art,
                PendingIntent.getActivity(
                    context, 0,
                    Intent(context, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
                ),
            )
            // Passing all ids replaces the views on every instance in one call.
            manager.updateAppWidget(ids, views)
        }

        /**
         * Started as a foreground service, which the platform expects to call startForeground soon
         * after it starts.
         */
        private fun serviceIntent(context: Context, action: String, code: Int): PendingIntent =
            PendingIntent.getForegroundService(
                context, code,
                Intent(context, PlayerService::class.java).setAction(action),
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
            )
    }
}
