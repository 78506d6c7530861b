/*
 * Builds the search screen as one composable, with a shared row for album and playlist results and
 * a helper that keeps recent queries in state. The view model owns the live query, the submitted
 * query, the chosen filter, the result lists and the loading and failure flags; the screen reads
 * them and calls submit, chooseFilter and loadMore. Recent queries are held in local state that is
 * re-read from app settings after each submit, removal or clear. Typing only changes the live
 * query; the body switches from recents to results only once a submitted query is non-blank.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.AlbumRef

/** Search screen: a query field, then recents and a mix card until a query is submitted;
 *  after that, filter chips and the results for the chosen filter. */
@Composable
fun SearchScreen(
    actions: TrackActions,
    currentId: String?,
    isPlaying: Boolean,
    onStartMix: (title: String, query: String) -> Unit,
    onOpenYtPlaylist: (playlistId: String) -> Unit,
    onOpenArtist: (url: String) -> Unit,
    vm: SearchViewModel = viewModel(),
) {
    // The app singleton gives access to both the library, for favorite ids, and settings, for the
    // recent query list.
    val app = ForteApp.instance
    // Favorites start as an empty set until the library emits, so rows briefly show nothing as a
    // favorite on first composition.
    val favoriteIds = app.library.favoriteIds.collectAsState(emptySet())
    // Delegated so that assigning to recents writes the remembered state and recomposes the list.
    var recents by rememberRecents()

    Column(Modifier.fillMaxSize()) {
        Text(
            "Search",
            Modifier.padding(start = 20.dp, top = 16.dp, bottom = 12.dp),
            color = Color.White, style = ForteType.pageTitle,
        )

        // Capsule field: full width with a hairline border.
        TextField(
            value = vm.query,
            onValueChange = { vm.query = it },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp).height(54.dp)
                .clip(RoundedCornerShape(ForteGlass.radiusArtwork))
                .border(1.dp, ForteGlass.hairline, RoundedCornerShape(ForteGlass.radiusArtwork)),
            textStyle = TextStyle(color = Color.White, fontSize = 16.sp),
            placeholder = {
                Text("Songs, albums, artists", color = ForteColors.textDimmer, fontSize = 16.sp)
            },
            leadingIcon = {
                Text("⌕", color = ForteColors.textDim, fontSize = 20.sp)
            },
            trailingIcon = {
                if (vm.query.isNotEmpty()) {
                    // Only the live query is cleared; the submitted query is untouched, so any
                    // shown results stay on screen after tapping ×.
                    IconButton(onClick = { vm.query = "" }) {
                        Text("×", color = Color.White, fontSize = 22.sp)
                    }
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
            keyboardActions = KeyboardActions(onSearch = {
                vm.submit(vm.query); recents = app.settings.recents()
            }),
            singleLine = true,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = ForteGlass.fieldFill,
                unfocusedContainerColor = ForteGlass.fieldFill,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
            ),
        )

        // Branches on the submitted query rather than the live one, so editing the field never
        // swaps the body; a query of only spaces counts as blank and keeps the recents view.
        if (vm.submittedQuery.isBlank()) {
            // Recents and the mix card — bottom clearance keeps the last item clear of the floating dock.
            LazyColumn(Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
                // The header and rows appear only when there are recents, while the mix card below
                // is always added.
                if (recents.isNotEmpty()) {
                    item {
                        Row(Modifier.fillMaxWidth().padding(start = 20.dp, top = 14.dp, end = 8.dp)) {
                            Text("Recents", color = ForteColors.textDim, fontSize = 13.sp,
                                fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f))
                            // The button and its label each clear settings and local state, so a
                            // tap on either empties the list at once.
                            TextButton(onClick = {
                                app.settings.clearRecents(); recents = emptyList()
                            }) {
                                Text("Clear", color = ForteColors.textDim, fontSize = 12.sp,
                                    modifier = Modifier.clip(RoundedCornerShape(99.dp)).clickable {
                                        app.settings.clearRecents(); recents = emptyList()
                                    }.padding(8.dp))
                            }
                        }
                    }
                    // Each recent string is its own row; tapping the row replays it, while the
                    // trailing box removes just that entry.
                    items(recents) { q ->
                        Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                            .clickable {
                                // The live query is set first so the field shows the replayed text
                                // alongside its results.
                                vm.query = q; vm.submit(q)
                                // Recents are re-read after submitting so the list matches
                                // whatever settings now hold.
                                recents = app.settings.recents()
                            }
                            .padding(start = 22.dp, top = 8.dp, bottom = 8.dp),
                            verticalAlignment = Alignment.CenterVertically) {
                            Text("↺", color = ForteColors.textDimmer, fontSize = 14.sp)
                            Text(q, color = Color.White, fontSize = 15.sp,
                                maxLines = 1, overflow = TextOverflow.Ellipsis, softWrap = false,
                                modifier = Modifier.weight(1f).padding(start = 12.dp, end = 8.dp))
                            // Per-row remove.
                            Box(Modifier.clip(RoundedCornerShape(14.dp))
                                .clickable {
                                    app.settings.removeRecent(q)
                                    // After removal the list is reloaded from settings rather than
                                    // filtered locally, keeping both in step.
                                    recents = app.settings.recents()
                                }.padding(10.dp),
                                contentAlignment = Alignment.Center) {
                                Text("✕", color = ForteColors.textDimmer, fontSize = 13.sp)
                            }
                        }
                    }
                }
                // "Make a Mix" card.
                item {
                    // The card shape is padded in from the screen edges, and the clickable row
                    // sits inside it so taps cover the whole card.
                    Box(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 16.dp)
                        .forteCard(RoundedCornerShape(ForteGlass.radiusPanel))) {
                        Row(Modifier.fillMaxWidth().forteInteractive {
                            // The mix opens for the fixed query "your favorites".
                            onStartMix("Your mix", "your favorites")
                        }.padding(18.dp), verticalAlignment = Alignment.CenterVertically) {
                            Text("✨", fontSize = 26.sp)
                            Column(Modifier.padding(start = 12.dp)) {
                                Text("Make a Mix", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                                Text("Build an endless radio from your library or the web",
                                    color = ForteColors.textDim, fontSize = 13.sp)
                            }
                        }
                    }
                }
            }
        } else {
            // Filter chips (after Go) — glass capsules; selected = lit white capsule.
            Row(Modifier.padding(vertical = 14.dp).horizontalScroll(rememberScrollState()).padding(horizontal = 20.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per filter value, in declaration order, scrolling sideways when they
                // overflow the width.
                SearchFilter.entries.forEach { f ->
                    val selected = vm.filter == f
                    // The selected chip is clipped then filled white, so the fill takes the
                    // capsule shape; unselected chips use the glass chip style with the same
                    // capsule.
                    Box(
                        (if (selected) Modifier.clip(RoundedCornerShape(ForteGlass.radiusCapsule)).background(Color.White)
                        else Modifier.forteGlassChip(RoundedCornerShape(ForteGlass.radiusCapsule)))
                            .clickable { vm.chooseFilter(f) }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                    ) {
                        // Turns an entry name like SONGS into Songs for the label.
                        Text(f.name.lowercase().replaceFirstChar { it.uppercase() },
                            color = if (selected) Color.Black else Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                    }
                }
            }

            when {
                // The skeleton shows only while loading with every list empty; for example, after
                // a submit with four empty lists and loading true it shows six placeholder rows,
                // and because this branch comes first it wins even if failed is also set.
                vm.loading && vm.songs.isEmpty() && vm.albums.isEmpty() && vm.playlists.isEmpty() && vm.artists.isEmpty() ->
                    Box(Modifier.fillMaxSize().padding(horizontal = 16.dp)) { SkeletonRows(6) }
                // The failure message replaces the results only when the skeleton case did not
                // match.
                vm.failed -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text("Search failed. Check your connection.", color = ForteColors.textDim)
                }
                else -> LazyColumn(Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, bottom = 16.dp + LocalDockClearance.current)) {
                    // Only the list for the chosen filter is rendered; the other lists stay in the
                    // view model unchanged.
                    when (vm.filter) {
                        SearchFilter.SONGS -> {
                            // Rows are built by index; the helper's return value is invoked with
                            // this item scope and the index.
                            items(vm.songs.size) { i ->
                                SearchScreenTrackItem(vm.songs, actions, currentId, isPlaying, vm, favoriteIds)(this, i)
                            }
                            // The load-more row is offered only under the songs filter and only
                            // while the view model reports more are available.
                            if (vm.canLoadMore) {
                                item {
                                    Box(Modifier.fillMaxWidth().padding(12.dp).forteInteractive { vm.loadMore() }.padding(14.dp),
                                        contentAlignment = Alignment.Center) {
                                        // The label reflects loading, but the tap target stays
                                        // active in both states.
                                        Text(if (vm.loading) "Loading…" else "Load more",
                                            color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                                    }
                                }
                            }
                        }
                        // Albums and playlists share AlbumRow and both pass the item's url to
                        // onOpenYtPlaylist.
                        SearchFilter.ALBUMS -> items(vm.albums) { album ->
                            AlbumRow(album) { onOpenYtPlaylist(album.url) }
                        }
                        SearchFilter.PLAYLISTS -> items(vm.playlists) { playlist ->
                            AlbumRow(playlist) { onOpenYtPlaylist(playlist.url) }
                        }
                        // Artist rows open through onOpenArtist with the artist's url.
                        SearchFilter.ARTISTS -> items(vm.artists) { art ->
                            Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp))
                                .clickable { onOpenArtist(art.url) }.padding(8.dp),
                                verticalAlignment = Alignment.CenterVertically) {
                                Artwork(art.thumbUrl, art.name, 48.dp, 24.dp)
                                // Long names are cut to one line with an ellipsis instead of
                                // wrapping.
                                Text(art.name, Modifier.padding(start = 12.dp), maxLines = 1,
                                    overflow = TextOverflow.Ellipsis, softWrap = false,
                                    color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Shared row for albums and playlists. */
@Composable
fun AlbumRow(album: AlbumRef, onClick: () -> Unit) {
    // Clipping before clickable confines the ripple to the rounded shape; padding after it keeps
    // the whole padded row tappable.
    Row(Modifier.fillMaxWidth().clip(RoundedCornerShape(14.dp)).clickable { onClick() }.padding(vertical = 6.dp, horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically) {
        Artwork(album.thumbUrl, album.title, 52.dp)
        Spacer(Modifier.width(12.dp))
        Column {
            Text(album.title, color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
            // Null parts are dropped before joining, so artist "A" with detail "2019" reads "A ·
            // 2019", a missing detail gives just "A", and both missing leave the line blank.
            Text(listOfNotNull(album.artist, album.detail).joinToString(" · "), color = ForteColors.textDim,
                fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** Recent queries, read once from settings and kept across recompositions. */
@Composable
private fun rememberRecents(): MutableState<List<String>> =
    remember { mutableStateOf(ForteApp.instance.settings.recents()) }
