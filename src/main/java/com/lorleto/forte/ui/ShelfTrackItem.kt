/*
 * Builds the card for one track in a home shelf: a 156 dp wide column with artwork, title and
 * artist, and tapping the card plays the track. The displayed track is taken from items by index.
 * Playback instead gets the shelf's own track list and title through PlayTrackAction.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

/**
 * Returns a lambda that takes an index, which must lie within items or the lookup throws. The
 * remember keys keep one PlayTrackAction across recompositions while actions, track and shelf stay
 * the same. If any of them changes, a new action is built.
 */
fun ShelfTrackItem(
    items: List<Track>,
    actions: TrackActions,
    shelf: YtAccount.HomeShelf,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val track = items[index]
    Column(
        modifier = Modifier
            .width(156.dp)
            .clickable(onClick = remember(actions, track, shelf) { PlayTrackAction(actions, track, shelf) }),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The 156 dp passed here equals the column width.
        Artwork(track.thumbUrl, track.title, 156.dp, ForteGlass.radiusArtwork)
        Spacer(Modifier.height(8.dp))
        // The title and the artist below it each stay on one line and end in an ellipsis, so long
        // names cannot add lines to the card.
        Text(
            text = track.title,
            style = ForteType.cardTitle,
            color = Color.White,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // The artist line uses the dimmer text colour to set it apart from the white title.
        Text(
            text = track.artist,
            style = ForteType.cardSub,
            color = ForteColors.textDim,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
