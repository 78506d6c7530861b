/*
 * Renders the Albums section of a lazy library list: a heading, a 10 dp gap, then one body picked
 * by the sign-in flag given at construction. Signed in, a card passes the pair ("albums", "Liked
 * albums") to onOpenYtLibrary; signed out, a tappable panel calls onOpenLogin instead. Content is
 * an extension on LazyItemScope, so it can only be called from inside a lazy list item.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.List
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * signedIn is a private val, so an instance always shows the same body; a change in sign-in state
 * only shows up when a new LibraryAlbumsItem is built.
 */
internal class LibraryAlbumsItem(
    private val signedIn: Boolean,
    private val onOpenYtLibrary: (String, String) -> Unit,
    private val onOpenLogin: () -> Unit,
) {
    @Composable
    fun LazyItemScope.Content() {
        // The heading uses the same 20 dp horizontal inset as the Box below, so the title and the
        // card or panel start at the same edge.
        Text(
            "Albums",
            Modifier.padding(horizontal = 20.dp, vertical = 0.dp),
            color = Color.White,
            style = ForteType.section,
        )
        Spacer(Modifier.height(10.dp))
        Box(Modifier.padding(horizontal = 20.dp, vertical = 0.dp), contentAlignment = Alignment.TopStart) {
            // In the signed-out panel, clickable comes before padding(16.dp), so the whole glass
            // panel, including its inner padding, takes the tap.
            if (signedIn) {
                // remember keyed on onOpenYtLibrary keeps one onClick lambda across recompositions
                // and builds a new one only when the callback itself changes.
                LibraryCard(
                    title = "Liked albums",
                    subtitle = "Albums saved on your YouTube account",
                    icon = Icons.Filled.List,
                    onClick = remember(onOpenYtLibrary) { { onOpenYtLibrary("albums", "Liked albums") } },
                    modifier = Modifier.fillMaxWidth(),
                )
            } else {
                // Signed-out placeholder: tapping the glass panel opens the login screen
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .forteGlassPanel(
                            shape = RoundedCornerShape(ForteGlass.radiusCard),
                        )
                        .clickable(
                            onClick = remember(onOpenLogin) { { onOpenLogin() } },
                        )
                        .padding(16.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        "Your albums live on YouTube",
                        color = Color.White,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The dimmed colour and 12 sp size set this line below the 15 sp semibold
                    // title above it.
                    Text(
                        "Sign in to see the albums you saved there.",
                        color = ForteColors.textDim,
                        fontSize = 12.sp,
                    )
                }
            }
        }
    }
}
