/*
 * Turns a track list into a pager page lambda that looks up tracks by page index, so every page
 * the pager asks for must fall inside the list. Each page layers a gradient built from the track
 * title under the artwork, which is loaded asynchronously. The title-based painter stands in while
 * the artwork loads and if it fails. Tapping anywhere on the page passes that page's track to
 * onPlay.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import com.lorleto.forte.data.ArtSize
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.artworkAt

/**
 * Page content for the hero carousel: the track's artwork over a gradient
 * backdrop, tapping the page plays the track.
 */
internal fun homeHeroPageContent(
    tracks: List<Track>,
    onPlay: (Track) -> Unit,
): @Composable PagerScope.(Int) -> Unit = { page ->
    val track = tracks[page]
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable { onPlay(track) },
        contentAlignment = Alignment.TopStart,
    ) {
        // Gradient backdrop behind the artwork.
        Box(
            Modifier
                .fillMaxSize()
                .background(Brush.linearGradient(artworkGradient(track.title)))
        )
        // A null or blank URL skips the image entirely, so only the gradient backdrop shows.
        track.thumbUrl?.let { url ->
            if (url.isNotBlank()) {
                // Fit scaling keeps the whole artwork visible, so any letterboxed area shows the
                // gradient behind it.
                AsyncImage(
                    model = artworkAt(url, ArtSize.HERO),
                    contentDescription = null,
                    contentScale = ContentScale.Fit,
                    placeholder = rememberArtworkPainter(track.title),
                    error = rememberArtworkPainter(track.title),
                    modifier = Modifier.fillMaxSize(),
                )
            }
        }
    }
}
