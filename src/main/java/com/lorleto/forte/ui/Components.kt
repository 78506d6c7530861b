/*
 * Shared Compose building blocks for the app's lists, shelves, cards and dialogs. Artwork is the
 * common cover: a gradient tile seeded by a string, with the image laid over it. TrackRow,
 * TrackArtwork, YouTubeCard, MoodCard and PlaylistRow all draw their covers through it.
 * HomeTrackPager and ShelfCardRow lay out Home shelves and pass taps on to TrackActions callbacks
 * or a card callback. ShimmerShelf and SkeletonRows stand in while content loads, both dimmed by
 * one shimmer alpha that honours the reduce-animation setting. ConfirmDialog and ListFilterField
 * keep no open or text state of their own; the caller holds it.
 */
package com.lorleto.forte.ui

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.GraphicEq
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilledTonalButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.BrushPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ArtSize
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.artworkAt
import com.lorleto.forte.data.db.PlaylistEntity

/**
 * Cover art of [size] with [corner] radius: the image over a gradient tile seeded by
 * [contentDescription], which shows alone while the image loads or when there is none.
 */
@Composable
fun Artwork(url: String?, contentDescription: String, size: Dp, corner: Dp = ForteGlass.radiusArtwork) {
    // The gradient is the Box background, painted under the image, so it shows whenever the image
    // is absent, still loading or fails. It is seeded by the description string.
    Box(
        Modifier.size(size).clip(RoundedCornerShape(corner))
            .background(Brush.linearGradient(artworkGradient(contentDescription))),
    ) {
        // Asks for the larger art variant only above 120dp. A 156dp card asks artworkAt for CARD,
        // while a 48dp row or an exact 120dp cover asks for ROW. When artworkAt returns null, no
        // image is composed and the tile stands alone.
        artworkAt(url, if (size > 120.dp) ArtSize.CARD else ArtSize.ROW)?.let {
            // Crop fills the square without letterboxing; whatever overflows is cut off by the
            // rounded clip.
            AsyncImage(it, contentDescription, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/** The gradient tile of [Artwork] as a painter, for an image's placeholder and error. */
@Composable
fun rememberArtworkPainter(seed: String): Painter =
    remember(seed) { BrushPainter(Brush.linearGradient(artworkGradient(seed))) }

/**
 * One track of a list: cover, title, [subtitle] and a menu of [actions]. The current track has its
 * title in red and a mark over its cover: an equaliser while [isPlaying], a pause sign otherwise.
 */
@Composable
fun TrackRow(
    track: Track,
    actions: TrackActions,
    isFavorite: Boolean,
    isCurrent: Boolean,
    isPlaying: Boolean,
    modifier: Modifier = Modifier,
    subtitle: String = track.artist,
    onClick: () -> Unit,
) {
    // The menu-open flag is local to each row, so one row's menu does not affect the others, and
    // it resets if the row leaves composition.
    var menu by remember { mutableStateOf(false) }
    // Clip comes before clickable so the ripple follows the rounded corners. Padding comes after
    // clickable so the padded edge is tappable too.
    Row(
        modifier.fillMaxWidth().clip(RoundedCornerShape(ForteGlass.radiusArtwork)).clickable(onClick = onClick)
            .padding(vertical = 6.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The Box stacks the now-playing mark on top of the cover.
        Box {
            Artwork(track.thumbUrl, track.title, 48.dp, ForteGlass.radiusArtworkSm)
            // The overlay has the same 48dp size and corner radius as the cover, so the 45% black
            // veil covers it exactly. Its 12dp padding leaves a 24dp glyph in the middle.
            if (isCurrent) {
                Icon(
                    if (isPlaying) Icons.Filled.GraphicEq else Icons.Filled.Pause, null,
                    Modifier.size(48.dp).clip(RoundedCornerShape(ForteGlass.radiusArtworkSm))
                        .background(Color.Black.copy(alpha = 0.45f)).padding(12.dp),
                    tint = Color.White,
                )
            }
        }
        // weight(1f) gives the text column the leftover width. The favourite mark and menu button
        // stay at the row end, and long text ellipsises instead of pushing them out.
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            // Only the current track's title turns red; the subtitle colour never changes.
            Text(track.title, color = if (isCurrent) ForteColors.red else Color.White, style = ForteType.rowTitle,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(subtitle, color = ForteColors.textDim, style = ForteType.rowSub, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The heart appears only for favourites, so non-favourite rows give that width back to the
        // text.
        if (isFavorite) Icon(Icons.Filled.Favorite, "Favorite", Modifier.size(16.dp), tint = ForteColors.red)
        Box {
            IconButton(onClick = { menu = true }) { Icon(Icons.Filled.MoreVert, "More", tint = ForteColors.textDim) }
            // The surrounding Box anchors the dropdown to the more button.
            DropdownMenu(menu, onDismissRequest = { menu = false }) {
                // Eight fixed entries, in this order. Only the favourite entry's label depends on
                // isFavorite; its action is toggleFavorite either way. Each item closes the menu
                // before running its action on this row's track.
                listOf(
                    "Play next" to actions.playNext,
                    "Add to queue" to actions.addToQueue,
                    "Start radio" to actions.startRadio,
                    "Add to playlist" to actions.addToPlaylist,
                    (if (isFavorite) "Remove from favorites" else "Add to favorites") to actions.toggleFavorite,
                    "Download" to actions.download,
                    "Go to artist" to actions.goToArtist,
                    "Share" to actions.share,
                ).forEach { (label, act) ->
                    DropdownMenuItem(text = { Text(label) }, onClick = { menu = false; act(track) })
                }
            }
        }
    }
}

/** A section title with an optional text action at its end. */
@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier, actionLabel: String? = null, onAction: () -> Unit = {}) {
    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weighted title ellipsises on one line, so the action button always keeps its space.
        Text(title, Modifier.weight(1f), color = Color.White, style = ForteType.section, maxLines = 1,
            overflow = TextOverflow.Ellipsis)
        // Without actionLabel no button is drawn, so onAction is never called.
        if (actionLabel != null) TextButton(onAction) { Text(actionLabel, color = ForteColors.textDim) }
    }
}

/** [SectionHeader] inset for the Home list. */
@Composable
fun HomeSectionHeader(title: String, actionLabel: String? = null, onAction: () -> Unit = {}) =
    SectionHeader(title, Modifier.padding(start = 20.dp, end = 8.dp, top = 8.dp, bottom = 4.dp), actionLabel, onAction)

/**
 * [tracks] in pages of four rows; a row plays [queue] from its track under [source]. A [rank] above
 * 0 leads the row's subtitle, as "#3 · Artist".
 */
@Composable
fun HomeTrackPager(
    tracks: List<Track>,
    queue: List<Track>,
    source: String,
    actions: TrackActions,
    favoriteIds: Set<String>,
    currentTrackId: String?,
    isPlaying: Boolean,
    rank: ((Track) -> Int)?,
) {
    // Splits the tracks into pages of four rows. Ten tracks make pages of 4, 4 and 2, and an empty
    // list makes a pager with no pages.
    val pages = tracks.chunked(4)
    // The page-count lambda reads pages.size, so the pager follows the current list length. The
    // end padding is wider than the start, so part of the next page stays visible.
    HorizontalPager(
        rememberPagerState { pages.size },
        contentPadding = PaddingValues(start = 16.dp, end = 36.dp),
        pageSpacing = 8.dp,
        verticalAlignment = Alignment.Top,
    ) { page ->
        Column {
            // A null rank function counts as 0 for every track, so no row gets a prefix.
            pages[page].forEach { t ->
                val n = rank?.invoke(t) ?: 0
                // A tap plays the whole queue starting at this track, not just the visible page,
                // under the given source. The row is marked current by comparing ids, not object
                // identity.
                TrackRow(t, actions, t.id in favoriteIds, t.id == currentTrackId, isPlaying,
                    subtitle = if (n > 0) "#$n · ${t.artist}" else t.artist) { actions.play(t, queue, source) }
            }
        }
    }
}

/** A Home shelf: its track cards, then its album and playlist cards, which [playCard] opens. */
@Composable
fun ShelfCardRow(shelf: YtAccount.HomeShelf, actions: TrackActions, playCard: (YtAccount.HomeCard) -> Unit) {
    // Track items come first and cards second in the same lazy row, so both scroll together as one
    // strip with 14dp gaps.
    LazyRow(contentPadding = PaddingValues(horizontal = 20.dp), horizontalArrangement = Arrangement.spacedBy(14.dp)) {
        // The item count is the shelf's track count, and ShelfTrackItem supplies each item's
        // content from that same list.
        items(shelf.tracks.size, itemContent = ShelfTrackItem(shelf.tracks, actions, shelf))
        // Cards get a fixed 156dp width, the same as the cover YouTubeCard draws, so text
        // ellipsises at the cover edge.
        items(shelf.cards) { c -> YouTubeCard(c, Modifier.width(156.dp)) { playCard(c) } }
    }
}

/** A mood or genre tile: [title] beside its stripe colour (a gradient colour when null), [artUrl] at its end. */
@Composable
fun MoodCard(title: String, colorArgb: Long?, artUrl: String?, modifier: Modifier = Modifier, onClick: () -> Unit) {
    Row(
        modifier.height(64.dp).clip(RoundedCornerShape(ForteGlass.radiusCard)).background(ForteColors.surfaceHi)
            .clickable(onClick = onClick),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // colorArgb is read as a packed ARGB Long. When it is null, the stripe takes the first
        // colour of the title's artwork gradient, the same colour list that title's Artwork tile
        // is built from.
        Box(Modifier.width(6.dp).fillMaxHeight().background(colorArgb?.let { Color(it) } ?: artworkGradient(title).first()))
        Text(title, Modifier.weight(1f).padding(horizontal = 12.dp), color = Color.White, style = ForteType.cardTitle,
            maxLines = 2, overflow = TextOverflow.Ellipsis)
        // Corners are square here because the row's own clip already rounds the outer edge. At
        // 64dp, Artwork asks for the ROW size, and with no URL the tile is simply left out.
        if (artUrl != null) Artwork(artUrl, title, 64.dp, 0.dp)
    }
}

/** A track as a square card; a long press calls [onMore]. */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TrackArtwork(track: Track, onClick: () -> Unit, onMore: () -> Unit) {
    // combinedClickable sends a long press to onMore and a tap to onClick. The column width equals
    // the cover width, so both text lines ellipsise at the cover edge.
    Column(Modifier.width(156.dp).combinedClickable(onLongClick = onMore, onClick = onClick)) {
        // 156dp is above Artwork's 120dp threshold, so this cover asks for CARD art.
        Artwork(track.thumbUrl, track.title, 156.dp)
        Spacer(Modifier.height(8.dp))
        Text(track.title, color = Color.White, style = ForteType.cardTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(track.artist, color = ForteColors.textDim, style = ForteType.cardSub, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** An album, playlist or artist card; its cover is 156dp, the width shelves give it. */
@Composable
fun YouTubeCard(card: YtAccount.HomeCard, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // No width is set here, so the caller's modifier decides it; ShelfCardRow passes 156dp.
    Column(modifier.clickable(onClick = onClick)) {
        Artwork(card.thumbUrl, card.title, 156.dp)
        Spacer(Modifier.height(8.dp))
        Text(card.title, color = Color.White, style = ForteType.cardTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        // A null subtitle becomes an empty string, which keeps the second line's height so cards
        // in a row line up.
        Text(card.subtitle.orEmpty(), color = ForteColors.textDim, style = ForteType.cardSub, maxLines = 1,
            overflow = TextOverflow.Ellipsis)
    }
}

/** Alpha that pulses between dim and full, for loading placeholders. */
@Composable
private fun shimmerAlpha(): Float =
    if (ForteApp.instance.settings.settings.collectAsState().value.reduceAnimation) 0.7f // reduced: a still placeholder
    else rememberInfiniteTransition(label = "shimmer")
        .animateFloat(0.4f, 1f, infiniteRepeatable(tween(900), RepeatMode.Reverse), label = "shimmer").value

/** Loading placeholder for a shelf: a title bar over three cards. */
@Composable
fun ShimmerShelf() {
    // Alpha applies to the whole column, so the title bar and all three cards pulse together.
    // shimmerAlpha holds 0.7 when reduce-animation is on; otherwise it swings from 0.4 to 1 and
    // back, 900ms each way, a full cycle of 1.8s.
    Column(Modifier.padding(horizontal = 20.dp, vertical = 12.dp).alpha(shimmerAlpha())) {
        // This bar stands in for the shelf title.
        Box(Modifier.size(160.dp, 20.dp).clip(RoundedCornerShape(ForteGlass.radiusArtworkSm)).background(ForteColors.surfaceHi))
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(14.dp)) {
            // Placeholder cards use the same 156dp size and 14dp spacing as real shelf cards, so
            // the layout holds still when they are swapped.
            repeat(3) { Box(Modifier.size(156.dp).clip(RoundedCornerShape(ForteGlass.radiusArtwork)).background(ForteColors.surfaceHi)) }
        }
    }
}

/** Loading placeholder for a list: [count] rows of a cover and two lines. */
@Composable
fun SkeletonRows(count: Int) {
    // One alpha for every row, so all placeholder rows pulse in step.
    Column(Modifier.alpha(shimmerAlpha())) {
        repeat(count) {
            // The 6dp and 4dp padding and the 48dp cover match TrackRow, so real rows replace
            // these without a jump. A count of 0 draws nothing.
            Row(Modifier.padding(vertical = 6.dp, horizontal = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Box(Modifier.size(48.dp).clip(RoundedCornerShape(ForteGlass.radiusArtworkSm)).background(ForteColors.surfaceHi))
                Column(Modifier.padding(start = 12.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Box(Modifier.size(180.dp, 14.dp).clip(RoundedCornerShape(4.dp)).background(ForteColors.surfaceHi))
                    Box(Modifier.size(110.dp, 12.dp).clip(RoundedCornerShape(4.dp)).background(ForteColors.surfaceHi))
                }
            }
        }
    }
}

/** What an empty list shows: a title and a line saying how to fill it. */
@Composable
fun Empty(title: String, message: String) {
    // Centred with wide margins so the two lines sit in the middle of an otherwise empty list.
    Column(Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 48.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(title, color = Color.White, style = ForteType.titleLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(message, color = ForteColors.textDim, style = ForteType.body, textAlign = TextAlign.Center)
    }
}

/** Asks before an action that can't be undone; the confirm button shows [confirmLabel] in red. */
@Composable
fun ConfirmDialog(title: String, message: String, confirmLabel: String, onDismiss: () -> Unit, onConfirm: () -> Unit) {
    // The dialog shows for as long as the caller composes it, and neither button hides it, so
    // onConfirm and onDismiss must clear the caller's own flag. A back press or a tap outside also
    // calls onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onConfirm) { ConfirmDialogButtonText(confirmLabel)(this) } },
        dismissButton = { TextButton(onDismiss) { Text("Cancel", color = Color.White) } },
        title = { Text(title) },
        text = { Text(message) },
        containerColor = ForteColors.surfaceHi,
    )
}

/** Play and Shuffle buttons side by side. */
@Composable
fun PlayShuffleRow(onPlay: () -> Unit, onShuffle: () -> Unit) {
    // Both buttons take weight 1f, so they split the width evenly whatever their labels.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Button(onPlay, Modifier.weight(1f)) { Icon(Icons.Filled.PlayArrow, null); Text("Play") }
        FilledTonalButton(onShuffle, Modifier.weight(1f)) { Icon(Icons.Filled.Shuffle, null); Text("Shuffle") }
    }
}

/** A field that filters a long list as the user types. */
@Composable
fun ListFilterField(value: String, onValueChange: (String) -> Unit) {
    // The field is controlled: it shows only what value holds, so typed text appears only if the
    // caller stores what onValueChange passes. The fill is the same whether focused or not, and
    // the underline is hidden in both states.
    TextField(
        value, onValueChange,
        Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp).clip(RoundedCornerShape(ForteGlass.radiusArtwork)),
        placeholder = { Text("Filter", color = ForteColors.textDim) },
        singleLine = true,
        colors = TextFieldDefaults.colors(
            focusedContainerColor = ForteGlass.fieldFill,
            unfocusedContainerColor = ForteGlass.fieldFill,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent,
        ),
    )
}

/** A glass card of the Library tab: an icon, a title and a subtitle. */
@Composable
fun LibraryCard(title: String, subtitle: String, icon: ImageVector, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The glass panel is applied first, then clickable, then padding, so the whole card, padding
    // included, is the tap target.
    Column(modifier.forteGlassPanel(RoundedCornerShape(ForteGlass.radiusCard)).clickable(onClick = onClick).padding(16.dp)) {
        Icon(icon, null, tint = Color.White)
        Spacer(Modifier.height(10.dp))
        Text(title, color = Color.White, style = ForteType.cardTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(subtitle, color = ForteColors.textDim, style = ForteType.cardSub, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}

/** A Library filter chip: a white capsule when selected, glass otherwise. */
@Composable
fun LibraryKindChip(kind: String, selected: Boolean, onSelect: () -> Unit) {
    // Selected chips are clipped and then filled white; unselected ones use the glass chip style.
    // In both cases clickable comes before padding, so the whole capsule reacts to taps.
    Box(
        (if (selected) Modifier.clip(RoundedCornerShape(ForteGlass.radiusCapsule)).background(Color.White)
        else Modifier.forteGlassChip(RoundedCornerShape(ForteGlass.radiusCapsule)))
            .clickable(onClick = onSelect)
            .padding(horizontal = 14.dp, vertical = 8.dp),
    ) {
        // The text is black on the white selected capsule and white on glass.
        Text(kind, color = if (selected) Color.Black else Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}

/** A local playlist: its gradient tile and name. */
@Composable
fun PlaylistRow(playlist: PlaylistEntity, onOpen: () -> Unit) {
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onOpen).padding(horizontal = 20.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With a null URL no image is ever loaded; the tile is only the gradient seeded by the
        // playlist name.
        Artwork(null, playlist.name, 52.dp)
        Text(playlist.name, Modifier.padding(start = 12.dp), color = Color.White, fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}
