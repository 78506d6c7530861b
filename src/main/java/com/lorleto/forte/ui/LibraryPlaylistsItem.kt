/*
 * Renders the playlists entry of a lazy library list inside a 20 dp horizontal inset, with the
 * body chosen by the sign-in flag given at construction. Signed in, a full-width card passes
 * ("playlists", "Your playlists") to onOpenYtLibrary; signed out, only a dimmed hint shows, and
 * this class holds no login callback.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class LibraryPlaylistsItem(
    private val signedIn: Boolean,
    private val onOpenYtLibrary: (String, String) -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        Box(Modifier.padding(horizontal = 20.dp, vertical = 0.dp), contentAlignment = Alignment.TopStart) {
            if (signedIn) {
                // remember keyed on onOpenYtLibrary gives the card the same onClick instance until
                // the callback changes.
                LibraryCard(
                    title = "YT playlists",
                    subtitle = "Playlists saved on your YouTube account",
                    icon = Icons.Filled.List,
                    onClick = remember(onOpenYtLibrary) { { onOpenYtLibrary("playlists", "Your playlists") } },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // Unlike the albums placeholder, this hint has no click handler, so tapping it
                // does nothing.
                Text(
                    "Your playlists on this phone are below. Sign in to add your YouTube playlists too.",
                    color = ForteColors.textDim, fontSize = 13.sp,
                )
            }
        }
    }
}
