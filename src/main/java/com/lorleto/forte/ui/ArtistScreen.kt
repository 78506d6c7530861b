/*
 * Shows an artist page for a channel URL or an artist name: it fetches the channel page, top songs
 * and albums, then lays them out in one scrolling column with a header, songs, albums and an about
 * section. Songs saved under the key "artist:" plus channelUrl are shown first, and fresh results
 * replace and re-save them. The state holders below are handed as MutableState objects to the
 * header and row items, so those items also see later updates.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.AlbumRef
import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.LastGood
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.channelPage
import com.lorleto.forte.data.searchSongs
import com.lorleto.forte.data.db.FollowEntity

@Composable
fun ArtistScreen(
    channelUrl: String,
    actions: TrackActions,
    currentTrackId: String?,
    playing: Boolean,
    onOpenYtPlaylist: (String) -> Unit,
    onBack: () -> Unit,
) {
    val app = ForteApp.instance
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    val favoriteIds = app.library.favoriteIds.collectAsState(initial = emptySet<String>())
    val follows by app.library.follows.collectAsState(initial = emptyList<FollowEntity>())
    // Keying remember on channelUrl resets all four holders when the screen shows another artist,
    // so one artist's data never appears under another.
    val channel = remember(channelUrl) { mutableStateOf<YtAccount.ChannelPage?>(null) }
    val topSongs = remember(channelUrl) { mutableStateOf<List<Track>>(emptyList()) }
    val albums = remember(channelUrl) { mutableStateOf<List<AlbumRef>>(emptyList()) }
    val failed = remember(channelUrl) { mutableStateOf(false) }

    LaunchedEffect(channelUrl) {
        val cacheKey = "artist:$channelUrl"
        // The cache is read only when no songs are held yet.
        if (topSongs.value.isEmpty()) {
            topSongs.value = LastGood.getTracks(context, cacheKey).orEmpty()
        }
        // substringAfter returns the whole string when "channel/" is absent, so
        // ".../channel/UCabc" is used as it is while "Some Name" goes to the artist search; an
        // empty search result makes first() throw, which lands in onFailure.
        runCatching {
            // A name (no channel id in it) opens the first artist the search finds under it.
            val page = YtAccount.channelPage(if (channelUrl.substringAfter("channel/").startsWith("UC")) channelUrl else ForteEngine.searchArtists(channelUrl).first().url)
            channel.value = page
            // Songs are searched by the channel's display name, and only the first part of the
            // result, the track list, is kept.
            topSongs.value = ForteEngine.searchSongs(page.name).first
            // The cache is written only after a successful song search, so a failed load leaves
            // the earlier cached list in place.
            LastGood.putTracks(context, cacheKey, topSongs.value)
            // Album lookup failures only leave the album list empty
            albums.value = runCatching { ForteEngine.searchAlbums(page.name) }.getOrDefault(emptyList())
        }.onFailure {
            // An error is flagged only when the channel page is missing; cached songs, if any, are
            // then listed in place of the failure view.
            if (channel.value == null) failed.value = true
        }
    }

    val isFollowed = follows.any { it.channelUrl == channelUrl }
    // The banner is preferred for the palette, then the avatar; both are null until the channel
    // page arrives.
    val palette = rememberArtworkPalette(channel.value?.bannerUrl ?: channel.value?.avatarUrl)
    LazyColumn(
        Modifier
            .fillMaxSize()
            .background(palette.wash),
        contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current),
    ) {
        item {
            with(ArtistScreenHeader(palette, onBack, channel)) { Header() }
        }
        item {
            ArtistHeaderItem(
                palette = palette,
                actions = actions,
                topSongsState = topSongs,
                channelState = channel,
                scope = scope,
                app = app,
                channelUrl = channelUrl,
                isFollowing = isFollowed,
            )
        }

        when {
            // Loading is checked first, so song rows appear only once the channel page has
            // arrived or failed, even when cached songs are already held.
            channel.value == null && !failed.value -> item { SkeletonRows(6) }
            // The failure view appears only when the load failed and there are no cached songs to
            // show either.
            failed.value && topSongs.value.isEmpty() -> item { Empty("Couldn't load this artist", "Check your connection and try again.") }
            else -> {
                item { SectionHeader("Top songs", Modifier.padding(horizontal = 16.dp)) }
                // At most ten songs are listed, even when the search returned more.
                val top = topSongs.value.take(10)
                // ArtistScreenItemContent returns a function that is called with this item scope
                // and the row index.
                items(top.size) { i -> ArtistScreenItemContent(top, actions, currentTrackId, playing, topSongs, channel, favoriteIds)(this, i) }
                if (albums.value.isNotEmpty()) {
                    // The albums section is left out when the album search failed or found
                    // nothing.
                    item { ArtistAlbumsItem(albums, onOpenYtPlaylist)(this) }
                }
                val description = channel.value?.description
                // A null or blank description leaves out the about section.
                if (!description.isNullOrBlank()) {
                    item { ArtistAboutItem(description, palette)(this) }
                }
            }
        }
    }
}
