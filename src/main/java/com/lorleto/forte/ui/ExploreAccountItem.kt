/*
 * Draws the header block of an explore page as one lazy-list item: a top row with a wordmark image
 * and a tappable circular account button, followed by a page title. Constructor values fix what
 * the button shows and what a tap does. Content reads them on each composition and keeps no state
 * of its own.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lorleto.forte.R

class ExploreAccountItem(
    private val onOpenAccount: () -> Unit,
    private val signedIn: Boolean,
    private val avatar: String?,
) {
    @Composable
    fun LazyItemScope.Content() {
        // Brand wordmark on the left; circular account icon on the right
        // (avatar when signed in, generic person when signed out).
        Row(
            Modifier
                .fillMaxWidth()
                .padding(start = 20.dp, top = 14.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Image(
                painter = painterResource(R.drawable.soniko_wordmark),
                contentDescription = "SONIKO.",
                modifier = Modifier.height(24.dp),
            )
            // A weight of 1f takes all width left after the wordmark, which pushes the account
            // button to the row's right edge despite the Start arrangement.
            Spacer(Modifier.weight(1f))
            // Clip comes before background and clickable, so both the fill and the tap indication
            // stay inside the 38 dp circle.
            Box(
                Modifier
                    .size(38.dp)
                    .clip(CircleShape)
                    .background(ForteColors.surfaceHi)
                    .clickable(onClick = onOpenAccount),
                contentAlignment = Alignment.Center,
            ) {
                // isNullOrBlank treats null, empty and whitespace-only strings alike, so a
                // signed-in user whose avatar is "  " still gets the person icon and no image
                // load.
                if (signedIn && !avatar.isNullOrBlank()) {
                    AsyncImage(
                        model = avatar,
                        contentDescription = "Your account",
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape),
                    )
                } else {
                    Icon(
                        Icons.Filled.Person,
                        contentDescription = "Account",
                        modifier = Modifier.size(20.dp),
                        tint = Color.White,
                    )
                }
            }
        }
        // The spacer and title are emitted after the row in the same lazy item, so they scroll
        // together with it.
        Spacer(Modifier.height(16.dp))
        Text("Explore", Modifier.padding(horizontal = 20.dp), Color.White, style = ForteType.pageTitle)
    }
}
