/*
 * Hosts MoodScreen as a navigation destination. It reads the title, browse id and optional params
 * from the back-stack arguments and passes them, with the playback state, to the screen. Playlist
 * taps go to the ytlib route, and back pops the stack.
 */
package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

/** Mood playlist screen opened from [ExploreScreen]. */
internal class MoodScreenComposable(
    private val actions:  TrackActions,
    private val nav:      NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The !! assertions throw NullPointerException if the entry has no arguments bundle or
        // lacks the title or browseId string.
        val title    = entry.arguments!!.getString("title")!!
        val browseId = entry.arguments!!.getString("browseId")!!
        // A missing or blank params becomes null, so MoodScreen never receives an empty string.
        val params   = entry.arguments!!.getString("params")?.takeIf { it.isNotBlank() }
        MoodScreen(
            title      = title,
            browseId   = browseId,
            params     = params,
            actions    = actions,
            currentId  = playState.value.current?.id,
            isPlaying  = playState.value.playing,
            onOpenYtPlaylist = { id ->
                nav.navigate("ytlib/playlist:${Uri.encode(id)}/${Uri.encode("Playlist")}")
            },
            onBack     = { nav.popBackStack() },
        )
    }
}
