/*
 * Composes the home feed from three sources: a cached copy read synchronously for the current
 * region and sign-in state, fresh charts and feed pages fetched on the IO dispatcher, and mood
 * sections stored per region and sign-in state. The cached values seed remembered states, the load
 * effect then overwrites them, and the finished load is saved back as the next cache. The pull
 * state's forceTick is a key of that effect, so a change in it restarts the load, and its
 * heroShift rotates which tracks the hero pager shows. Taps go out through the shared TrackActions
 * and the navigation callbacks.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.HomeCache
import com.lorleto.forte.data.LastGood
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.charts
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Home: the chart hero pager, the top songs, recently played, the home shelves and the browse
 * categories, and the moods and genres Explore loads. The last good feed ([HomeCache]) shows at
 * once; pulling down reloads it and moves the hero on.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HomeScreen(
    actions: TrackActions,
    currentId: String?,
    playing: Boolean,
    onAccountClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onUserPlaylistClick: (Long) -> Unit,
    onPlaylistClick: (String) -> Unit,
    onMixClick: (title: String, query: String) -> Unit,
    onMoodClick: (title: String, browseId: String, params: String?) -> Unit,
) {
    val app = ForteApp.instance
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val version by app.accountVersion.collectAsState()
    val signedIn = remember(version) { YtAccount.isSignedIn() }
    val region = app.settings.region()
    // The cache is read during composition, once per region and sign-in state.
    val cached = remember(region.gl, signedIn) { HomeCache.load(context, region.gl, signedIn) }
    // ifEmpty turns an empty cached list into null, so an empty cache counts as not loaded and the
    // shelves show placeholders.
    val homeShelves = remember(cached) { mutableStateOf(cached?.shelves?.ifEmpty { null }) }
    val charts = remember(cached) { mutableStateOf(cached?.charts?.ifEmpty { null }) }
    val chartsLabel = remember(cached) { mutableStateOf(cached?.chartsLabel) }
    val moodsKey = HomeCache.key(region.gl, signedIn)
    // Keyed like the home cache, so each region and sign-in state keeps its own last good moods.
    val moods = remember(moodsKey) { mutableStateOf(LastGood.getMoodSections(context, "explore:moods:$moodsKey")) }
    val moodArt = remember { app.settings.moodArt() }
    val history = app.library.history.collectAsState(emptyList())
    val favoriteIds = app.library.favoriteIds.collectAsState(emptySet())
    val playlists by app.library.playlists.collectAsState(emptyList())
    val pull = remember { HomePullState() }

    // Restarts on a new region, a sign-in change or a new forceTick, cancelling any load still
    // running. The watchdog and the moods load run as children alongside the IO block.
    LaunchedEffect(region.gl, signedIn, pull.forceTick) {
        launch { watchdogTopHits(homeShelves) }
        launch { exploreMoodsLoad(context, moodsKey, moods) }
        withContext(Dispatchers.IO) {
            // A failed or empty chart fetch leaves the cached charts in place, and the save below
            // writes them back unchanged.
            runCatching { YtAccount.charts() }.getOrNull()?.takeIf { it.tracks.isNotEmpty() }?.let {
                charts.value = it.tracks
                chartsLabel.value = it.country
            }
            // Up to 20 pages of the feed; it ends sooner when a page has no continuation.
            loadHomeShelves(20, homeShelves)
            HomeCache.save(context, region.gl, signedIn, homeShelves.value.orEmpty(), charts.value.orEmpty(), chartsLabel.value)
        }
        // Runs once the IO block returns, without waiting for the two launched children.
        pull.settle()
    }

    // Without charts the first shelf with tracks heads the page.
    val chartList = charts.value
    val heroShelf = homeShelves.value.orEmpty().firstOrNull { it.tracks.isNotEmpty() }
    val heroFromCharts = !chartList.isNullOrEmpty()
    // Given the ifEmpty and takeIf above, charts.value is either null or non-empty, so the shelf
    // fallback applies only when no charts are held.
    val heroQueue = chartList ?: heroShelf?.tracks.orEmpty()
    val heroOrigin = if (heroFromCharts) "Top charts" else heroShelf?.title ?: ""
    // Each pull moves the hero 8 tracks on.
    val heroTracks = if (heroQueue.isEmpty()) heroQueue
        else heroQueue.indices.map { heroQueue[(it + pull.heroShift) % heroQueue.size] }.take(8)
    // The player and navigation are touched on the main thread once the playlist has loaded.
    val playCard: (YtAccount.HomeCard) -> Unit = { card -> scope.launch(Dispatchers.Main) { playCardTracks(actions, card, onPlaylistClick) } }

    PullToRefreshBox(isRefreshing = pull.isRefreshing, onRefresh = { pull.onPull() }, modifier = Modifier.fillMaxSize()) {
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
            item {
                Row(Modifier.fillMaxWidth().padding(start = 20.dp, end = 8.dp, top = 8.dp)) {
                    Text("Home", style = ForteType.pageTitle, modifier = Modifier.weight(1f))
                    IconButton(onClick = onAccountClick) { Icon(Icons.Filled.AccountCircle, contentDescription = "Account") }
                }
            }
            if (heroTracks.isNotEmpty()) {
                item {
                    // The page count is read from heroTracks through the lambda, so a shorter list
                    // after a reload shrinks the pager.
                    val pager = rememberPagerState { heroTracks.size }
                    Box(Modifier.fillMaxWidth().padding(horizontal = 20.dp).aspectRatio(16f / 9f)) {
                        // A tap plays the full heroQueue from that track, not only the pages
                        // shown.
                        HorizontalPager(pager, pageContent = homeHeroPageContent(heroTracks) { t -> actions.play(t, heroQueue, heroOrigin) })
                    }
                }
                item { HeroSectionContent(heroFromCharts, region, heroOrigin, heroQueue, heroQueue, actions, currentId, playing, chartsLabel, favoriteIds, charts)(this) }
            }
            if (history.value.isNotEmpty()) {
                item { HistorySectionContent(onHistoryClick, actions, currentId, playing, history, favoriteIds)(this) }
            }
            if (playlists.isNotEmpty()) {
                item { HomeSectionHeader("Your playlists") }
                // Each row opens its playlist by its local id.
                items(playlists.size) { i -> PlaylistRow(playlists[i]) { onUserPlaylistClick(playlists[i].id) } }
            }
            val shelves = homeShelves.value.orEmpty()
            items(shelves.size) { i -> ShelfItemContent(shelves, actions, playCard)(this, i) }
            // Two placeholder shelves show while no shelves are held, from either the cache or the
            // load.
            if (homeShelves.value == null) items(2) { ShimmerShelf() }
            item { with(BrowseSection(onMixClick)) { BrowseSection() } }
            // Each mood section is one list item holding its header and its whole grid.
            for (section in moods.value.orEmpty()) {
                item {
                    Spacer(Modifier.height(16.dp))
                    HomeSectionHeader(section.title)
                    CategoryGrid(section.items, moodArt, onMoodClick)
                }
            }
        }
    }
}
