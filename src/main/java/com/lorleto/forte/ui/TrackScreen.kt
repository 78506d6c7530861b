/*
 * The expanded player. It reads the playback state, favourites, YouTube likes, settings and tint
 * from app-wide flows, and draws nothing while the queue has no current track. A tab row switches
 * the middle pane between the cover, the queue, synced lyrics and credits. The header, the title
 * row, the seek slider and the transport buttons stay in place around it. Most controls hand off
 * to callbacks or to TrackActions, but queue rows call the PlayerController directly. Lyrics and
 * credits are fetched separately for each track id, so a track change resets them to their loading
 * text.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.RepeatOne
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Lyrics
import com.lorleto.forte.data.LyricsResult
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.formatDuration
import com.lorleto.forte.data.trackCreditsList
import com.lorleto.forte.playback.PlaybackState
import com.lorleto.forte.playback.PlayerController
import com.lorleto.forte.playback.RepeatMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The open player: the current track with its controls, and its queue and lyrics.
 * [origin] names what is playing; [signedIn] offers the YouTube like and dislike.
 */
@Composable
fun TrackScreen(
    actions: TrackActions,
    origin: String,
    signedIn: Boolean,
    onCollapse: () -> Unit,
    onSeek: (Long) -> Unit,
    onPrevious: () -> Unit,
    onPlayPause: () -> Unit,
    onNext: () -> Unit,
    onShuffle: () -> Unit,
    onDislike: (Track) -> Unit,
    onYtLike: (Track, Boolean) -> Unit,
    onRepeat: () -> Unit,
    onMoreLikeThis: () -> Unit,
) {
    val app = ForteApp.instance
    val state by app.player.state.collectAsState()
    // An empty or out-of-range queue makes current null, and the composable returns before drawing
    // anything.
    val track = state.current ?: return
    // This is kept as a State rather than a delegated value because the queue rows take the State
    // and read its value themselves.
    val favoriteIds = app.library.favoriteIds.collectAsState(emptySet())
    val ytLiked by app.ytLikedIds.collectAsState()
    val settings by app.settings.settings.collectAsState()
    val tint by app.nowPlayingTint.collectAsState()
    // 0 = the track, 1 = the queue, 2 = the lyrics, 3 = the credits.
    var page by remember { mutableIntStateOf(0) }
    Column(
        Modifier.fillMaxSize().background(tint).statusBarsPadding().navigationBarsPadding()
            .padding(horizontal = 20.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onCollapse) { Icon(Icons.Filled.KeyboardArrowDown, "Close player") }
            Text(
                if (origin.isBlank() || settings.hideSongStatus) "" else "Playing from $origin", color = ForteColors.textDim,
                style = ForteType.caption, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.weight(1f),
            )
            // The sleep-timer button appears only when TrackActions supplies an opener.
            actions.openSleepTimer?.let { open -> IconButton(onClick = open) { Icon(Icons.Filled.Timer, "Sleep timer") } }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // Each tab's position in this list is the page number that the when below switches on.
            listOf("Now playing", "Up next", "Lyrics", "Credits").forEachIndexed { i, label ->
                TextButton(onClick = { page = i }, contentPadding = PaddingValues(horizontal = 6.dp)) {
                    Text(label, color = if (page == i) Color.White else ForteColors.textDim, maxLines = 1)
                }
            }
        }
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            when (page) {
                // The full-screen cover spans the screen's width, past the side padding.
                0 -> if (!settings.fullScreenCover) Artwork(track.thumbUrl, track.title, 300.dp, ForteGlass.radiusArtwork)
                    else Box(Modifier.wrapContentWidth(unbounded = true)) { Artwork(track.thumbUrl, track.title, LocalConfiguration.current.screenWidthDp.dp, 0.dp) }
                1 -> LazyColumn(Modifier.fillMaxSize()) {
                    // Entries before the current index are shown only when the queue-history
                    // setting is on. For example, index 3 in a six-entry queue gives played [0, 1,
                    // 2] and upNext [4, 5], with the current entry between them.
                    val played = if (settings.queueHistory) (0 until state.index).toList() else emptyList()
                    val upNext = (state.index + 1 until state.queue.size).toList()
                    items(played.size) { i -> QueueItemsContent4(played, state, actions, app.player, favoriteIds)(this, i) }
                    item { QueueEntry(state, actions, app.player, favoriteIds) }
                    items(upNext.size) { i -> QueueItemsContent8(upNext, state, actions, app.player, favoriteIds)(this, i) }
                }
                // The lyrics pane is given the live position, so the highlighted line follows
                // playback.
                2 -> SyncedLyrics(track, state.positionMs, onSeek)
                else -> SongCredits(track)
            }
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(track.title, style = ForteType.titleLarge, color = Color.White, maxLines = 1, overflow = TextOverflow.Ellipsis)
                Text(track.artist, style = ForteType.body, color = ForteColors.textDim, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // The favourite state comes from the library's local favourites, which are separate
            // from the YouTube like below.
            val fav = track.id in favoriteIds.value
            IconButton(onClick = { actions.toggleFavorite(track) }) {
                Icon(if (fav) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder, if (fav) "Remove favourite" else "Favourite")
            }
            // The YouTube like is offered only when signed in. The callback receives the opposite
            // of the current liked state.
            if (signedIn) {
                val liked = track.id in ytLiked
                IconButton(onClick = { onYtLike(track, !liked) }) {
                    Icon(Icons.Filled.ThumbUp, if (liked) "Unlike" else "Like", tint = if (liked) Color.White else ForteColors.textDim)
                }
            }
            // The dislike tint reads the disliked ids kept in settings. The click itself only
            // reports the track.
            val disliked = track.id in settings.dislikedIds
            IconButton(onClick = { onDislike(track) }) {
                Icon(Icons.Filled.ThumbDown, "Dislike", tint = if (disliked) Color.White else ForteColors.textDim)
            }
        }
        // The duration is floored at 1 ms so the fraction never divides by zero while the duration
        // is still 0. The position is clamped so the slider value stays within 0..1. For example,
        // with a duration of 200000 ms, a drag to 0.25 seeks to 50000 ms, and every change during
        // the drag calls onSeek.
        val duration = state.durationMs.coerceAtLeast(1L)
        Slider(
            value = state.positionMs.coerceIn(0L, duration).toFloat() / duration,
            onValueChange = { onSeek((it * duration).toLong()) },
        )
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
            Text("${clock(state.positionMs)} / ${clock(state.durationMs)}", style = ForteType.caption, color = ForteColors.textDim)
            // The stream details line shows only when the player reports some and the setting for
            // it is on.
            state.streamInfo?.takeIf { settings.streamInfoLine }?.let { Text(it, style = ForteType.caption, color = ForteColors.textDim) }
        }
        Row(Modifier.fillMaxWidth().padding(vertical = 8.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onShuffle) { Icon(Icons.Filled.Shuffle, "Shuffle", tint = if (state.shuffle) Color.White else ForteColors.textDim) }
            IconButton(onClick = onPrevious) { Icon(Icons.Filled.SkipPrevious, "Previous") }
            IconButton(onClick = onPlayPause) { Icon(if (state.playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (state.playing) "Pause" else "Play") }
            IconButton(onClick = onNext) { Icon(Icons.Filled.SkipNext, "Next") }
            // The icon is RepeatOne only for ONE. The button is dimmed only when repeat is OFF, so
            // both other modes show white.
            IconButton(onClick = onRepeat) {
                Icon(
                    if (state.repeat == RepeatMode.ONE) Icons.Filled.RepeatOne else Icons.Filled.Repeat, "Repeat",
                    tint = if (state.repeat == RepeatMode.OFF) ForteColors.textDim else Color.White,
                )
            }
            IconButton(onClick = onMoreLikeThis) { Icon(Icons.Filled.Radio, "More like this") }
        }
    }
}

/** Queue row for the entry at [idx]: tap jumps there, the cross removes it. */
@Composable
internal fun LazyItemScope.QueueScreenEntry(
    state: PlaybackState,
    actions: TrackActions,
    controller: PlayerController,
    favoriteIds: State<Set<String>>,
    idx: Int,
) {
    // An index past the end of the queue, for instance after the queue shrinks, draws no row.
    val track = state.queue.getOrNull(idx) ?: return
    // The current entry shows as playing only while playback runs, and it offers no remove button.
    val current = idx == state.index
    Row(verticalAlignment = Alignment.CenterVertically) {
        TrackRow(track, actions, track.id in favoriteIds.value, current, current && state.playing, Modifier.weight(1f)) { controller.jumpTo(idx) }
        if (!current) IconButton(onClick = { controller.removeAt(idx) }) { Icon(Icons.Filled.Close, "Remove from queue") }
    }
}

/** The track's lyrics: synced lines follow the position and seek on tap; plain text scrolls. */
@Composable
private fun SyncedLyrics(track: Track, positionMs: Long, onSeek: (Long) -> Unit) {
    // Both values are remembered per track id, so a new track starts again at "Loading lyrics…".
    var result by remember(track.id) { mutableStateOf<LyricsResult?>(null) }
    var loaded by remember(track.id) { mutableStateOf(false) }
    // Keyed on the track id, so a track change cancels the previous fetch. Loaded is set even when
    // the fetch returns null, which switches the text to the no-lyrics note.
    LaunchedEffect(track.id) {
        result = Lyrics.fetchResult(track)
        loaded = true
    }
    val lines = result?.synced
    if (!lines.isNullOrEmpty()) {
        // This picks the last line that has already started, or -1 before the first line. For
        // example, lines at 0, 5000 and 9000 ms with a position of 7000 ms give index 1.
        val current = lines.indexOfLast { it.timeMs <= positionMs }
        val listState = rememberLazyListState()
        // This runs only when the current line changes. It scrolls so two earlier lines stay
        // visible above the current one, and it leaves the list alone for the first three lines.
        LaunchedEffect(current) { if (current > 2) listState.animateScrollToItem(current - 2) }
        LazyColumn(Modifier.fillMaxSize(), listState) {
            items(lines.size) { i -> SyncedLyricsItem3(lines, current, onSeek)(this, i) }
        }
    } else {
        // Plain lyrics are shown when there are no synced ones. Otherwise a note appears, which
        // depends on whether the fetch has finished.
        val text = result?.plain ?: if (loaded) "No lyrics for this song." else "Loading lyrics…"
        Text(text, color = ForteColors.textDim, modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()))
    }
}

/** The track's song credits, a "label: value" line each. */
@Composable
private fun SongCredits(track: Track) {
    var credits by remember(track.id) { mutableStateOf<List<YtAccount.SongCredit>?>(null) }
    // Credits are fetched off the main thread and reset for each track id, because the state is
    // remembered per id.
    LaunchedEffect(track.id) { credits = withContext(Dispatchers.IO) { trackCreditsList(track.id) } }
    // Null means still loading. An empty list joins to a blank string, which becomes the
    // no-credits note.
    val text = credits?.joinToString("\n") { "${it.label}: ${it.value}" }?.ifBlank { "No credits for this song." } ?: "Loading credits…"
    Text(text, color = ForteColors.textDim, modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()))
}

/**
 * Milliseconds become whole seconds for formatDuration, and an empty result shows as 0:00.
 */
private fun clock(ms: Long): String = formatDuration(ms / 1000).ifEmpty { "0:00" }
