/*
 * Builds the account page. When signed in, it shows the stored photo, name and handle, then five
 * rows that open YouTube library lists. When signed out, it shows a single sign-in row. The stats
 * row and the closing spacer appear in both cases. The signed-in check is re-read only when the
 * app's account version changes, so anything that signs in or out must change that version before
 * this page switches layout.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.List
import androidx.compose.material.icons.filled.Album
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

/**
 * The signed-in account (name, handle, photo as last read) and its YouTube library; signed out,
 * a way to sign in. Stats are offered either way.
 */
@Composable
fun AccountScreen(
    onSignIn: () -> Unit,
    onOpenLibrary: (kind: String, title: String) -> Unit,
    onOpenStats: () -> Unit,
    onBack: () -> Unit,
) {
    val app = ForteApp.instance
    // Collected as Compose state, so a new version recomposes this screen and invalidates the
    // remembered sign-in check below.
    val version by app.accountVersion.collectAsState()
    // Keyed on version, so between version changes the cached Boolean is reused across
    // recompositions instead of asking YtAccount again.
    val signedIn = remember(version) { YtAccount.isSignedIn() }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BackHeader("Your account", onBack)
        if (signedIn) {
            Row(Modifier.padding(horizontal = 20.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
                // The avatar URL, name and handle are read from settings on every recomposition
                // and are not tied to the version key.
                AsyncImage(app.settings.accountAvatar(), "Your account", Modifier.size(56.dp).clip(CircleShape))
                Column(Modifier.padding(start = 16.dp)) {
                    // Falls back to a generic label when no name is stored.
                    Text(app.settings.accountName() ?: "YouTube account", color = Color.White, style = ForteType.titleLarge)
                    // The handle line is left out entirely when no handle is stored, so the name
                    // then stands alone beside the photo.
                    app.settings.accountHandle()?.let { Text(it, color = ForteColors.textDim, style = ForteType.rowSub) }
                }
            }
            // Each row passes a kind key and a title. The kinds used here are liked, playlists,
            // history, subs and albums, and whatever handles onOpenLibrary must recognise these
            // exact strings.
            SettingsRow(Icons.Filled.Favorite, "Liked songs", "Songs you liked on YouTube") { onOpenLibrary("liked", "Liked songs") }
            SettingsRow(Icons.AutoMirrored.Filled.List, "Your playlists", "Saved on YouTube") { onOpenLibrary("playlists", "Your playlists") }
            SettingsRow(Icons.Filled.History, "Watch history", "Played on YouTube") { onOpenLibrary("history", "Watch history") }
            SettingsRow(Icons.Filled.Person, "Subscriptions", "Artists & channels you follow") { onOpenLibrary("subs", "Subscriptions") }
            SettingsRow(Icons.Filled.Album, "Liked albums", "Albums saved to your library") { onOpenLibrary("albums", "Liked albums") }
        } else {
            SettingsRow(Icons.AutoMirrored.Filled.Login, "Sign in with Google", "Brings your liked songs, playlists and history into Library", onClick = onSignIn)
        }
        SettingsRow(Icons.Filled.BarChart, "Your stats", "Top artists, top songs, listening time", onClick = onOpenStats)
        // Ends the scroll with a gap as tall as LocalDockClearance provides, so the stats row can
        // be scrolled clear of it.
        Spacer(Modifier.height(LocalDockClearance.current))
    }
}
