/*
 * Draws the artist header row: a round play button with a "Play top songs" label, shown only while
 * top songs exist, and a capsule Follow toggle. Both tap handlers read the shared MutableState
 * holders when tapped rather than when composed, so they use whatever top songs and channel page
 * are loaded at that moment. Play queues the whole top-songs list starting at its first track.
 * Follow launches a coroutine in the caller's scope to toggle the follow state, while the label
 * only tracks the isFollowing flag the caller passes in.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ── Play top songs + Follow row ─────────────────────────────────────────
@Composable
internal fun LazyItemScope.ArtistHeaderItem(
    palette: ForteArtworkPalette, actions: TrackActions,
    topSongsState: MutableState<List<Track>>, channelState: MutableState<YtAccount.ChannelPage?>,
    scope: CoroutineScope, app: ForteApp,
    channelUrl: String, isFollowing: Boolean,
) {
    Row(
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Reading the value here makes the row recompose when the list changes. The button, label
        // and spacer appear only while the list has tracks, which is what lets the tap handler
        // call first().
        if (topSongsState.value.isNotEmpty()) {
            // Icon contrasts with the accent fill
            val iconTint = if (palette.accent.luminance() > 0.5f) Color.Black else Color.White
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(palette.accent)
                    .clickable {
                        // The queue is the full list, and its title is the channel name, or "Top
                        // songs" before the channel page has loaded.
                        actions.play(
                            topSongsState.value.first(),
                            topSongsState.value,
                            channelState.value?.name ?: "Top songs",
                        )
                    },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = Icons.Filled.PlayArrow,
                    contentDescription = "Play top songs",
                    modifier = Modifier.size(28.dp),
                    tint = iconTint,
                )
            }
            Text(
                text = "Play top songs", color = palette.onBackground,
                fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
            )
            // The weighted spacer pushes Follow to the row's far end; without top songs it is
            // absent, so Follow sits at the start.
            Spacer(modifier = Modifier.weight(1f))
        }
        // Follow
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(ForteGlass.radiusCapsule))
                .background(palette.elevated)
                .border(
                    width = 1.dp, color = palette.divider,
                    shape = RoundedCornerShape(ForteGlass.radiusCapsule),
                )
                .clickable {
                    // Nothing to (un)follow until the channel page has loaded
                    val channel = channelState.value ?: return@clickable
                    scope.launch {
                        // The isFollowing passed here is the value from the last composition; the
                        // label below changes only when the caller recomposes with a new flag.
                        toggleChannelFollow(app, channelUrl, channel, isFollowing)
                    }
                }
                .padding(horizontal = 22.dp, vertical = 10.dp),
        ) {
            Text(
                text = if (isFollowing) "Following" else "Follow", fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                color = if (isFollowing) palette.onBackgroundVariant else palette.accent,
            )
        }
    }
}
