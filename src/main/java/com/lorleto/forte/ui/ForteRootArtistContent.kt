/*
 * Renders the artist screen for one navigation destination, taking the channel URL from the
 * back-stack entry and the current track and play flag from shared playback state. Playlist taps
 * push a new route with the playlist URL encoded, and back pops the stack.
 */
package com.lorleto.forte.ui

import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.lorleto.forte.playback.PlaybackState

/** Карточка артиста. */
internal class ForteRootArtistContent(
    private val actions: TrackActions,
    private val nav: NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // A missing argument bundle or url key throws here instead of opening an empty artist.
        val url = entry.arguments!!.getString("url")!!
        ArtistScreen(
            channelUrl = url,
            actions = actions,
            currentTrackId = playState.value.current?.id,
            playing = playState.value.playing,
            onOpenYtPlaylist = { playlistUrl -> nav.navigate("playlist/yt/${Uri.encode(playlistUrl)}") },
            onBack = { nav.popBackStack() },
        )
    }
}
