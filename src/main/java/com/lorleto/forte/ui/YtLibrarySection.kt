/*
 * Renders YouTube library shortcuts as one lazy-list item, shown only when the library filter is
 * "All" and the downloaded-only toggle is off. Sign-in state is re-read from YtAccount each time
 * app.accountVersion emits. That state picks between four navigation cards and a clickable sign-in
 * prompt. Cards pass a kind key and a screen title to onOpenYtLibrary, while the prompt calls
 * onOpenLogin.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

/** "Your YouTube" library cards — only on the unfiltered All tab. */
@Suppress("FunctionName")
class YtLibrarySection(
    private val app: ForteApp,
    private val onOpenLogin: () -> Unit,
    private val libraryKind: MutableState<String>,
    private val downloadedOnly: MutableState<Boolean>,
    private val onOpenYtLibrary: (kind: String, title: String) -> Unit,
) {
    /**
     * As an operator, callers can invoke the instance directly as section(scope).
     */
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // The two state values are read during composition, so switching back to "All" or clearing
        // the toggle recomposes this and shows the section again.
        if (libraryKind.value != "All" || downloadedOnly.value) return
        val accountTick by app.accountVersion.collectAsState()
        // Re-check sign-in state whenever the account version changes
        val signedIn = remember(accountTick) { YtAccount.isSignedIn() }

        Spacer(Modifier.height(24.dp))
        Text("Your YouTube", modifier = Modifier.padding(horizontal = 20.dp),
            color = Color.White, style = ForteType.section)
        Spacer(Modifier.height(10.dp))

        // Only this flag decides the branch; a signed-in user always gets the cards.
        if (signedIn) {
            // A null account name drops just this line, and the cards below still render.
            app.settings.accountName()?.let {
                Text("Signed in as $it", modifier = Modifier.padding(horizontal = 20.dp, vertical = 2.dp),
                    color = ForteColors.textDim, fontSize = 12.sp)
            }
            // Weight 1f on each card splits the row's width evenly between its two cards.
            Row(modifier = Modifier.padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                // The kind key selects what to load, and the title may differ from the card label:
                // "YT playlists" opens as "Your playlists".
                LibraryCard("Liked songs", "From your account", Icons.Filled.Favorite, Modifier.weight(1f)) { onOpenYtLibrary("liked", "Liked songs") }
                LibraryCard("YT playlists", "Saved on YouTube", Icons.Filled.List, Modifier.weight(1f)) { onOpenYtLibrary("playlists", "Your playlists") }
            }
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.Top) {
                LibraryCard("YT history", "Watched on YouTube", Icons.Filled.History, Modifier.weight(1f)) { onOpenYtLibrary("history", "Watch history") }
                LibraryCard("Subscriptions", "Artists & channels you follow", Icons.Filled.Person, Modifier.weight(1f)) { onOpenYtLibrary("subs", "Subscriptions") }
            }
        } else {
            // Modifier order matters here: the outer 20dp padding sits outside the glass panel and
            // tap area, while the 16dp padding sits inside them.
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .forteGlassPanel(RoundedCornerShape(ForteGlass.radiusCard))
                    .clickable { onOpenLogin() }
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text = "See your YouTube library here", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                Text(text = "Sign in to add your liked songs, playlists and history. Soniko works fine without it.", color = ForteColors.textDim, fontSize = 12.sp)
            }
        }
    }
}
