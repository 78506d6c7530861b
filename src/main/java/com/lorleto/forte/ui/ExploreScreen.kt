/*
 * Shows the Explore screen: four panels (shelves, for-you, category grids, mood sections) start
 * from values cached by LastGood and are then refreshed by three background loaders. A namespace
 * built from region and sign-in state keys every cache entry, and a change to it reloads the
 * panels from that namespace's cache before new loads start. The loaders receive the same
 * MutableState holders that the LazyColumn reads, so whatever they write shows on the next
 * recomposition. A second effect fetches artwork for mood cards with none stored. CategoryGrid and
 * ExploreShelfRow draw the grids and horizontal shelves.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.HomeCache
import com.lorleto.forte.data.LastGood
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.moodArtwork
import kotlinx.coroutines.launch

/**
 * Explore: the last good shelves, mood and genre grids show at once and are refreshed in the background.
 */
@Composable
fun ExploreScreen(
    actions: TrackActions,
    currentId: String?,
    isPlaying: Boolean,
    onOpenAccount: () -> Unit,
    onOpenYtPlaylist: (String) -> Unit,
    onOpenMood: (title: String, browseId: String, params: String?) -> Unit,
) {
    val app = ForteApp.instance
    val context = LocalContext.current
    val settings by app.settings.settings.collectAsState()
    val favoriteIds by app.library.favoriteIds.collectAsState(emptySet())
    // Re-check the sign-in state whenever the account changes.
    val version by app.accountVersion.collectAsState()
    // Keyed on version, so sign-in is re-read only when the account version changes, not on every
    // recomposition.
    val signedIn = remember(version) { YtAccount.isSignedIn() }
    val region = app.settings.region()
    // Every cache key below appends ns, so cached data for one region or sign-in state never seeds
    // the screen for another.
    val ns = HomeCache.key(region.gl, signedIn)

    // These holders are remembered without a key, so they are filled from the cache only once; a
    // later namespace change is handled inside the LaunchedEffect.
    val shelves: MutableState<List<YtAccount.HomeShelf>?> = remember {
        mutableStateOf(LastGood.getShelves(context, "explore:shelves:" + ns))
    }
    val forYou: MutableState<List<YtAccount.HomeShelf>?> = remember {
        mutableStateOf(LastGood.getShelves(context, "explore:foryou:" + ns))
    }
    val categories: MutableState<List<YtAccount.CategoryShelf>?> = remember {
        // Categories are cached as mood sections and rebuilt as CategoryShelf values from each
        // section's title and items.
        mutableStateOf(LastGood.getMoodSections(context, "explore:categories:" + ns)
            ?.map { YtAccount.CategoryShelf(it.title, it.items) })
    }
    val moods: MutableState<List<YtAccount.MoodSection>?> = remember {
        mutableStateOf(LastGood.getMoodSections(context, "explore:moods:" + ns))
    }
    val failed = remember { mutableStateOf(false) }
    // Records which namespace the holders were last filled from.
    var loadedNs by remember { mutableStateOf("") }
    var moodArt by remember { mutableStateOf(app.settings.moodArt()) }

    LaunchedEffect(ns) {
        // When ns changes, for example after signing in, the holders still show the old
        // namespace's data, so they are refilled from its cache before the loaders run.
        if (ns != loadedNs) {
            loadedNs = ns
            shelves.value = LastGood.getShelves(context, "explore:shelves:" + ns)
            forYou.value = LastGood.getShelves(context, "explore:foryou:" + ns)
            categories.value = LastGood.getMoodSections(context, "explore:categories:" + ns)
                ?.map { YtAccount.CategoryShelf(it.title, it.items) }
            moods.value = LastGood.getMoodSections(context, "explore:moods:" + ns)
        }

        // Cleared before each load round so the error message hides and the shimmer can show
        // again.
        failed.value = false
        // Each panel loads in its own coroutine, shelves first.
        launch { exploreLoad(context, ns, shelves, categories, moods, failed) }
        launch { exploreMoodsLoad(context, ns, moods) }
        launch { exploreForYouLoad(context, ns, forYou) }
    }

    // Fetch artwork for every mood card that has none stored yet.
    val categoryShelves = categories.value
    val moodGroups = moods.value
    // All grid cells from both sources are deduplicated by browseId and params joined with a bar.
    // A cell with browseId X and null params gets the key X|. CategoryGrid looks up artwork with
    // the same key format.
    val allGenres = remember(categoryShelves, moodGroups) {
        buildList {
            categoryShelves?.forEach { addAll(it.items) }
            moodGroups?.forEach { addAll(it.items) }
        }.distinctBy { it.browseId + "|" + (it.params ?: "") }
    }
    // Fetches run one at a time, and a new cell list cancels the running loop. Keys already in
    // moodArt are skipped, so a restart does not refetch them. A failed or blank fetch is dropped
    // and retried the next time the list changes.
    LaunchedEffect(allGenres) {
        for (mood in allGenres) {
            val moodArtKey = mood.browseId + "|" + (mood.params ?: "")
            if (moodArt.containsKey(moodArtKey)) continue
            val url = runCatching { YtAccount.moodArtwork(mood.browseId, mood.params) }.getOrNull()
            if (!url.isNullOrBlank()) {
                app.settings.putMoodArt(moodArtKey, url)
                // Assigning a new map, rather than changing the old one, is what makes the state
                // trigger recomposition of the grids.
                moodArt = moodArt + (moodArtKey to url)
            }
        }
    }

    val forYouSections = forYou.value
    val accountAvatar = app.settings.accountAvatar()
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current),
    ) {
        item { with(ExploreAccountItem(onOpenAccount, signedIn, accountAvatar)) { Content() } }
        // The category shelf whose title contains "For you" becomes the grid shown under the For
        // you header.
        val forYouShelf = categories.value.orEmpty().find { it.title.contains("For you", ignoreCase = true) }
        // The header appears when either the for-you grid or the for-you shelves have content.
        if (forYouShelf != null || !forYouSections.isNullOrEmpty()) {
            item {
                Spacer(Modifier.height(26.dp))
                SectionHeader("For you", modifier = Modifier.padding(horizontal = 20.dp))
            }
            if (forYouShelf != null) item {
                Spacer(Modifier.height(12.dp))
                CategoryGrid(forYouShelf.items, moodArt, onOpenMood)
            }
            for (shelf in forYouSections.orEmpty()) {
                item { ExploreShelfRow(shelf, actions, favoriteIds, currentId, isPlaying, onOpenYtPlaylist) }
            }
        }
        // Only the first mood section whose title contains "Mood" is shown here.
        val moodMomentSection = moods.value.orEmpty().find { it.title.contains("Mood", ignoreCase = true) }
        if (moodMomentSection != null) item {
            Spacer(Modifier.height(26.dp))
            SectionHeader(moodMomentSection.title, modifier = Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(12.dp))
            CategoryGrid(moodMomentSection.items, moodArt, onOpenMood)
        }
        // Matched by exact title, ignoring case.
        val genreGridSection = moods.value.orEmpty().find { it.title.equals("Genres", ignoreCase = true) }
        if (genreGridSection != null) item {
            Spacer(Modifier.height(26.dp))
            SectionHeader(genreGridSection.title, modifier = Modifier.padding(horizontal = 20.dp))
            Spacer(Modifier.height(12.dp))
            CategoryGrid(genreGridSection.items, moodArt, onOpenMood)
        }
        // The remaining category shelves follow. Those already shown as For you are left out, and
        // so is one titled "Moods & genres".
        for (shelf in categories.value.orEmpty().filterNot {
            it.title.contains("For you", ignoreCase = true) || it.title.equals("Moods & genres", ignoreCase = true)
        }) {
            item {
                Spacer(Modifier.height(26.dp))
                SectionHeader(shelf.title, modifier = Modifier.padding(horizontal = 20.dp))
                Spacer(Modifier.height(12.dp))
                CategoryGrid(shelf.items, moodArt, onOpenMood)
            }
        }
        for (shelf in shelves.value.orEmpty()) {
            item { ExploreShelfRow(shelf, actions, favoriteIds, currentId, isPlaying, onOpenYtPlaylist) }
        }
        // The placeholder shows only while shelves, categories and moods are all still unloaded
        // and no failure was reported; the for-you state does not affect it.
        if (shelves.value == null && categories.value == null && moods.value == null && !failed.value) {
            items(2) { ShimmerShelf() }
        }
        if (failed.value) {
            item {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp, vertical = 48.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        "Couldn't load. Pull to reload.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/** Two-column grid of mood and genre cards. */
@Composable
internal fun CategoryGrid(
    cells: List<YtAccount.MoodGenre>,
    moodArt: Map<String, String>,
    onMood: (title: String, browseId: String, params: String?) -> Unit,
) {
    Column(
        Modifier.padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Cells are laid out two per row. Five cells give rows of 2, 2 and 1.
        cells.chunked(2).forEach { row ->
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                row.forEach { c ->
                    MoodCard(
                        c.title,
                        c.colorArgb,
                        moodArt[c.browseId + "|" + (c.params ?: "")],
                        Modifier.weight(1f),
                    ) { onMood(c.title, c.browseId, c.params) }
                }
                // A lone last card gets a weighted spacer beside it, so it keeps half the width
                // instead of stretching across the row.
                if (row.size == 1) Spacer(Modifier.weight(1f))
            }
        }
    }
}

/** One shelf row: track cards followed by album/playlist cards. */
@Composable
internal fun ExploreShelfRow(
    shelf: YtAccount.HomeShelf,
    actions: TrackActions,
    favoriteIds: Set<String>,
    currentTrackId: String?,
    isPlaying: Boolean,
    onOpenYtPlaylist: (String) -> Unit,
) {
    // A shelf with no tracks and no cards draws nothing, not even its header or spacing.
    if (shelf.tracks.isEmpty() && shelf.cards.isEmpty()) return
    Spacer(Modifier.height(26.dp))
    SectionHeader(shelf.title, modifier = Modifier.padding(horizontal = 20.dp))
    Spacer(Modifier.height(12.dp))
    LazyRow(
        contentPadding = PaddingValues(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
    ) {
        // Tracks come first, then album and playlist cards, in the same scrolling row.
        items(shelf.tracks) { track ->
            TrackArtwork(
                track,
                onClick = PlayTrackAction(actions, track, shelf),
                onMore = { actions.addToPlaylist(track) },
            )
        }
        // Each card has a fixed width and opens its browseId through the callback.
        items(shelf.cards) { c ->
            YouTubeCard(c, Modifier.width(168.dp)) { onOpenYtPlaylist(c.browseId) }
        }
    }
}
