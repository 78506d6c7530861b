/*
 * Renders a library listing chosen by the route's kind and title arguments. It forwards the shared
 * track actions and playback state to YtLibraryScreen, and turns browse and artist taps into
 * encoded navigation routes.
 */
package com.lorleto.forte.ui

import android.net.Uri

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.lorleto.forte.playback.PlaybackState

internal class ForteRootYtLibraryContent(
    private val actions: TrackActions,
    private val nav: NavHostController,
    private val playState: State<PlaybackState>,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Both arguments are asserted non-null, so opening this route without kind or title
        // throws.
        val kind = entry.arguments!!.getString("kind")!!
        val title = entry.arguments!!.getString("title")!!
        // Uri.encode escapes slashes and other reserved characters so each value stays one path
        // segment; for example, a title A/B becomes A%2FB.
        val openBrowse = remember(nav) { { browseId: String, itemTitle: String -> nav.navigate("ytlib/playlist:${Uri.encode(browseId)}/${Uri.encode(itemTitle)}") } }
        val openArtist = remember(nav) { { name: String -> nav.navigate("artist/${Uri.encode(name)}") } }
        val openBack = remember(nav) { { nav.popBackStack(); Unit } }
        YtLibraryScreen(
            kind = kind,
            title = title,
            actions = actions,
            currentMediaId = playState.value.current?.id,
            isPlaying = playState.value.playing,
            onBrowse = openBrowse,
            onArtistClick = openArtist,
            onBack = openBack,
        )
    }
}
