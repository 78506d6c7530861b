/*
 * Builds the whole app frame: one remembered TrackActions handed to every destination, a NavHost
 * of string routes, a bottom dock of mini player and tabs, a player sheet that slides up over
 * both, and the sheets and dialogs the actions open. Each overlay is driven by a remembered
 * Boolean or nullable Track; setting it shows the overlay and clearing it dismisses it. The dock
 * measures itself and publishes its height through LocalDockClearance, so lists and the message
 * stay clear of it. PlayerDeckSheetState holds the sheet position, read by the back handler, the
 * status-bar effect, the drag gestures and the sheet's offset.
 */
package com.lorleto.forte.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowCompat
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.UpdateChecker
import com.lorleto.forte.data.UpdateInfo
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.accountPlaylists
import com.lorleto.forte.data.db.PlaylistEntity
import com.lorleto.forte.playback.PlaybackState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

/** Height the dock (mini player and tabs) covers at the bottom; lists pad their end by it. */
val LocalDockClearance = staticCompositionLocalOf { 0.dp }

/**
 * The app's root: the navigation host and its tabs, the player deck (mini player and track
 * sheet), and the account sheet, playlist picker, create-playlist dialogs and sleep-timer sheet
 * every screen reaches through its one [TrackActions].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ForteRoot() {
    val context = LocalContext.current
    val app = context.applicationContext as ForteApp
    val nav = rememberNavController()
    val playState = app.player.state.collectAsState()
    val scope = rememberCoroutineScope()
    // Each overlay below shows while its state is true or non-null, and dismissing writes false or
    // null back. The Track-holding states also record which song the picker or create dialog acts
    // on.
    val accountSheetOpen = remember { mutableStateOf(false) }
    val playlistPickerTrack = remember { mutableStateOf<Track?>(null) }
    val creatingForTrack = remember { mutableStateOf<Track?>(null) }
    val creatingYtForTrack = remember { mutableStateOf<Track?>(null) }
    val sleepSheetOpen = remember { mutableStateOf(false) }
    // Account playlists for the picker; null means not loaded or the load failed, and the picker
    // shows that as a not-loaded row.
    val ytPlaylists = remember { mutableStateOf<List<YtAccount.AccountPlaylist>?>(null) }
    val launchUpdate = remember { mutableStateOf<UpdateInfo?>(null) }
    val version by app.accountVersion.collectAsState()
    // isSignedIn is not observed by Compose, so it is re-read only when accountVersion emits a
    // different value; a change of account is seen only through a new version.
    val signedIn = remember(version) { YtAccount.isSignedIn() }
    val playlists = app.library.playlists.collectAsState(emptyList())
    val ytLikedIds = app.ytLikedIds.collectAsState()
    val favoriteIds = app.library.favoriteIds.collectAsState(emptySet())
    val settings by app.settings.settings.collectAsState()
    val message by app.userMessage.collectAsState()
    // Only fraction and toggle are used here. The code treats fraction 0 as closed and 1 or more
    // as fully open.
    val deck = remember { PlayerDeckSheetState(scope) }
    // Height of the root Box in pixels, written by onSizeChanged. It is both how far the sheet
    // travels and the drag range passed to deckSheetDragGestures.
    val sheetRangePx = remember { mutableFloatStateOf(0f) }
    // Measured height of the dock in dp. It starts at 0.dp, so lists get no dock padding on the
    // first frame, before the dock has been measured.
    var dockClearance by remember { mutableStateOf(0.dp) }
    val density = LocalDensity.current

    // Remembered per app and nav, so the lambdas keep the scope, context and State objects from
    // the first composition. They read favoriteIds.value and the other states at call time, which
    // keeps them current without rebuilding TrackActions.
    val actions = remember(app, nav) {
        // play starts the queue at the track's index in list, or plays the track alone when list
        // lacks it. With list [a, b, c], tapping b calls playQueue(list, 1, origin), and tapping d
        // calls playQueue([d], 0, origin). goToArtist encodes the artist URL, or the name when
        // there is no URL, so it fills the single {url} segment.
        TrackActions(
            play = { track, list, origin ->
                val i = list.indexOf(track)
                if (i < 0) app.player.playQueue(listOf(track), 0, origin) else app.player.playQueue(list, i, origin)
            },
            toggleFavorite = { t -> scope.launch { forteRootToggleFavorite(app, t, t.id in favoriteIds.value) } },
            download = { t -> app.downloads.start(t) },
            share = { t ->
                val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, t.url)
                context.startActivity(Intent.createChooser(send, t.title))
            },
            addToPlaylist = { t -> setPlaylistPickerTrack(playlistPickerTrack, t) },
            goToArtist = { t -> nav.navigate("artist/${Uri.encode(t.artistUrl ?: t.artist)}") },
            playNext = { t -> app.player.enqueueNext(t) },
            addToQueue = { t -> app.player.addToQueue(t) },
            startRadio = { t -> app.player.startRadio(t) },
        ).apply { openSleepTimer = { sleepSheetOpen.value = true } }
    }

    // Hides the status bar while the open player asks for full screen.
    val view = LocalView.current
    // Keyed on the view only, so the collector lives as long as this view and is not restarted by
    // setting changes.
    LaunchedEffect(view) {
        // The cast requires the view's context to be the Activity itself.
        val controller = WindowCompat.getInsetsController((view.context as Activity).window, view)
        // Reading deck.fraction and settings inside snapshotFlow makes the flow recompute on
        // either change. distinctUntilChanged then passes only the flips, so the controller is
        // called once per open or close, not on every drag frame.
        snapshotFlow { deck.fraction >= 1f && settings.hideStatusInPlayer }
            .distinctUntilChanged()
            .collect(ForteRootStatusBarCollector(controller))
    }
    // Asks the display for its fastest mode while the setting is on, and for its default otherwise.
    LaunchedEffect(view, settings.highRefreshRate) {
        // Reruns whenever the high-refresh setting changes.
        val window = (view.context as Activity).window
        val fastest = view.display?.supportedModes?.maxByOrNull { it.refreshRate }
        // A mode id of 0 means no preference. Turning the setting off hands the choice back to the
        // system, and so does a display that reports no modes.
        window.attributes = window.attributes.apply { preferredDisplayModeId = if (settings.highRefreshRate) fastest?.modeId ?: 0 else 0 }
    }
    // Back closes the sheet while it is even partly open; at fraction 0 the handler is off and
    // back goes to navigation.
    BackHandler(enabled = deck.fraction > 0f) { deck.toggle() }
    // The background update check (at most once a day, never for a skipped release).
    LaunchedEffect(Unit) { launchUpdate.value = UpdateChecker.check(context) }

    // The tint follows the current track's cover; with nothing playing, the URL is null.
    NowPlayingTint(app, playState.value.current?.thumbUrl)
    // Liquid glass: the dock shows the screens under it blurred (the capsule blur); switched off, it draws solid.
    val backdrop = rememberBackdropState().takeIf { settings.glassEffects }
    // Keyed on whether the deck is fully open rather than on the fraction, so it runs only when
    // that flips. With glass effects off, backdrop is null and nothing is frozen.
    LaunchedEffect(backdrop, deck.fraction >= 1f) { backdrop?.frozen = deck.fraction >= 1f }

    // Every destination and the dock read LocalDockClearance from here, and content defaults to
    // the theme's text colour.
    CompositionLocalProvider(LocalDockClearance provides dockClearance, LocalContentColor provides ForteColors.text) {
        // Children are drawn in order: the message paints over the sheet, and the sheet over the
        // dock.
        Box(
            Modifier
                .fillMaxSize()
                .background(ForteColors.bg)
                .onSizeChanged { sheetRangePx.floatValue = it.height.toFloat() }
        ) {
            // Only the NavHost is recorded for the backdrop, so the dock blurs the screens under
            // it but never itself. Without glass effects the modifier is left out.
            NavHost(nav, startDestination = "home", modifier = Modifier.fillMaxSize().then(backdrop?.let { Modifier.recordBackdrop(it) } ?: Modifier).statusBarsPadding()) {
                // Each destination builds its content object from the shared values and invokes it
                // with the AnimatedContentScope and the back stack entry; home and library call
                // their composables directly.
                composable("settings") { ForteRootSettingsContent(nav)(this, it) }
                composable("account") { AccountScreenComposable(nav)(this, it) }
                composable("login") { ForteRootLoginContent(app, nav)(this, it) }
                composable("stats") { StatsScreenComposable(nav)(this, it) }
                composable("home") { HomeDestination(actions, nav, playState, accountSheetOpen, this, it) }
                composable("explore") { ExploreScreenComposable(actions, nav, playState, accountSheetOpen)(this, it) }
                composable("search") { SearchScreenComposable(actions, nav, playState)(this, it) }
                // Path arguments fill whole segments, so a title, id or query placed in one must
                // be encoded to hold no slash, as goToArtist does with Uri.encode.
                composable("mood/{title}/{browseId}/{params}") { MoodScreenComposable(actions, nav, playState)(this, it) }
                composable("mix/{title}/{query}") { ForteRootMixContent(actions, nav, playState)(this, it) }
                composable("artist/{url}") { ForteRootArtistContent(actions, nav, playState)(this, it) }
                composable("playlist/yt/{url}") { ForteRootYtPlaylistContent(actions, nav, playState)(this, it) }
                composable("library") { LibraryDestination(actions, nav, playState, this, it) }
                composable("favorites") { ForteRootFavoritesContent(actions, nav, playState)(this, it) }
                composable("history") { ForteRootHistoryContent(actions, nav, playState)(this, it) }
                composable("downloads") { ForteRootDownloadsContent(actions, playState)(this, it) }
                composable("playlists") { ForteRootPlaylistsContent(nav)(this, it) }
                composable("artists") { ForteRootArtistsContent(nav)(this, it) }
                // The only route with a typed argument: id is read as a Long, while every other
                // route's arguments arrive as strings.
                composable("playlist/user/{id}", listOf(navArgument("id") { type = NavType.LongType })) {
                    ForteRootUserPlaylistContent(actions, nav, playState)(this, it)
                }
                composable("ytlib/{kind}/{title}") { ForteRootYtLibraryContent(actions, nav, playState)(this, it) }
            }

            // The dock: mini player over the tabs. Dragging the mini player up opens the sheet.
            Column(
                Modifier
                    .align(Alignment.BottomCenter)
                    .onSizeChanged { dockClearance = with(density) { it.height.toDp() } }
            ) {
                // The mini player appears only with a current track; the tabs below it always
                // show.
                val current = playState.value.current
                if (current != null) {
                    // It carries the same drag gestures as the open sheet, so an upward drag from
                    // the collapsed player opens the sheet and a tap toggles it.
                    MiniPlayer(
                        current, playState.value.playing, backdrop,
                        onOpen = { deck.toggle() },
                        onPlayPause = { app.player.togglePlayPause() },
                        onNext = { app.player.next(true) },
                        modifier = Modifier.pointerInput(deck) { deckSheetDragGestures(deck, sheetRangePx) },
                    )
                }
                ForteTabs(nav, backdrop)
            }

            // The sheet is composed only while it is at least partly open. Its offset is (1 -
            // fraction) times the box height: on a 2000 px box, fraction 0.25 puts its top 1500 px
            // down and fraction 1 puts it at 0.
            if (deck.fraction > 0f && playState.value.current != null) {
                Box(
                    Modifier
                        .fillMaxSize()
                        .graphicsLayer { translationY = (1f - deck.fraction) * sheetRangePx.floatValue }
                        .pointerInput(deck) { deckSheetDragGestures(deck, sheetRangePx) }
                ) {
                    // The callbacks are positional, so their order must match TrackScreen's
                    // parameters. Shuffle reads the current flag at tap time and sets its
                    // opposite, and lean into similar does nothing when no track is current.
                    TrackScreen(
                        actions,
                        playState.value.origin.orEmpty(),
                        signedIn,
                        { deck.toggle() },
                        { ms: Long -> app.player.seekTo(ms) },
                        { app.player.previous() },
                        { app.player.togglePlayPause() },
                        { app.player.next(true) },
                        { app.player.setShuffle(!playState.value.shuffle) },
                        { t: Track -> toggleDislike(app, t, signedIn, ytLikedIds, scope) },
                        { t: Track, nowLiked: Boolean -> scope.launch { forteRootSetLiked(app, t, nowLiked, ytLikedIds) } },
                        { app.player.cycleRepeat() },
                        { playState.value.current?.let { app.player.leanIntoSimilar(it) } },
                    )
                }
            }

            // The message sits 12 dp above the measured dock and, drawn last, also appears over
            // the player sheet.
            message?.let { text ->
                Text(
                    text, color = ForteColors.text, fontSize = 14.sp,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 16.dp, end = 16.dp, bottom = dockClearance + 12.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(ForteColors.surfaceHi)
                        .padding(horizontal = 16.dp, vertical = 12.dp),
                )
            }
        }
    }

    // These remembered states live inside the if, so closing the sheet discards them and each
    // opening starts again from the stored account name.
    if (accountSheetOpen.value) {
        val accountCardName = remember { mutableStateOf(app.settings.accountName()) }
        val accountIdentityNote = remember { mutableStateOf<String?>(null) }
        ModalBottomSheet(onDismissRequest = { accountSheetOpen.value = false }) {
            AccountSheetContent(
                nav, app, app.settings.accountAvatar(), app.settings.accountName() ?: "Your account",
                app.settings.accountHandle(), accountCardName, accountIdentityNote, accountSheetOpen,
            )
        }
    }
    // Reruns for each new track and each sign-in change, and a failed load yields null. When
    // signed out the list is left as it is, and the picker hides its YouTube part.
    playlistPickerTrack.value?.let { track ->
        // Liked Music (VLLM) fills itself from likes and takes no add.
        LaunchedEffect(track, signedIn) {
            if (signedIn) ytPlaylists.value = runCatching { YtAccount.accountPlaylists().filter { it.browseId != "VLLM" } }.getOrNull()
        }
        // Dismissing clears the picker track, which removes this sheet on the next composition.
        ModalBottomSheet(onDismissRequest = { setPlaylistPickerTrack(playlistPickerTrack, null) }) {
            Column(Modifier.padding(horizontal = 16.dp)) {
                Text("Add to playlist", style = ForteType.titleLarge, modifier = Modifier.padding(6.dp))
                ForteRootPlaylistPicker(
                    playlists, scope, app, track, signedIn, ytPlaylists,
                    playlistPickerTrack, creatingForTrack, creatingYtForTrack,
                ).Content()
            }
        }
    }
    // The dialog closes before the coroutine starts. let captured track, so the create still has
    // it after the state is null.
    creatingForTrack.value?.let { track ->
        CreatePlaylistDialog("New playlist", { setCreatingForTrack(creatingForTrack, null) }) { name ->
            setCreatingForTrack(creatingForTrack, null)
            scope.launch { createPlaylistAndAddTrack(app, name, track) }
        }
    }
    // Same order as the local dialog, for a playlist created on the account.
    creatingYtForTrack.value?.let { track ->
        CreatePlaylistDialog("New YouTube playlist", { setCreatingYtForTrack(creatingYtForTrack, null) }) { name ->
            setCreatingYtForTrack(creatingYtForTrack, null)
            scope.launch { createYtPlaylistAndAddTrack(app, name, track) }
        }
    }
    // Passing the current playback state lets the sheet offer Turn off only while a timer is
    // armed.
    if (sleepSheetOpen.value) {
        ModalBottomSheet(onDismissRequest = { sleepSheetOpen.value = false }) {
            SleepTimerOptions(playState.value) { sleepSheetOpen.value = false }
        }
    }
    // The update dialog stays until it is dismissed, which clears launchUpdate.
    launchUpdate.value?.let { UpdateDialog(it) { launchUpdate.value = null } }
}

/** The player's tint follows the current cover's palette; its own scope, so a fade recomposes only this. */
@Composable
private fun NowPlayingTint(app: ForteApp, coverUrl: String?) {
    // SideEffect writes the colour only after a composition commits, so the app-wide tint never
    // holds a value from a discarded composition.
    val tint = rememberArtworkPalette(coverUrl).background
    SideEffect { app.nowPlayingTint.value = tint }
}

/**
 * Plain setters for the three track states, used where a lambda needs to write one.
 */
internal fun setPlaylistPickerTrack(state: MutableState<Track?>, track: Track?) { state.value = track }
internal fun setCreatingForTrack(state: MutableState<Track?>, track: Track?) { state.value = track }
internal fun setCreatingYtForTrack(state: MutableState<Track?>, track: Track?) { state.value = track }

/** Picker row click adding the track to a local playlist. */
internal fun playlistClick(
    scope: CoroutineScope, pickerTrack: MutableState<Track?>, app: ForteApp,
    playlist: PlaylistEntity, track: Track,
): () -> Unit = AddToPlaylistClick(scope, pickerTrack, app, playlist, track)

/** Picker row click adding the track to one of the account's playlists. */
internal fun playlistClick(
    scope: CoroutineScope, pickerTrack: MutableState<Track?>,
    playlist: YtAccount.AccountPlaylist, track: Track, app: ForteApp,
): () -> Unit = AddToYtPlaylistClick(scope, pickerTrack, playlist, track, app)

/**
 * Heading above the account playlists in the picker.
 */
@Composable
internal fun ForteRootSectionHeader() {
    Text("On YouTube Music", color = ForteColors.textDim, fontSize = 13.sp, modifier = Modifier.padding(start = 6.dp, top = 16.dp, bottom = 4.dp))
}

/**
 * Shown in the picker when the account playlists are null.
 */
@Composable
internal fun ForteRootYtEmptyRow() {
    Text("Your YouTube playlists aren't loaded.", color = ForteColors.textDim, fontSize = 14.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 12.dp))
}

/** Marks or clears a dislike here and on the account; a disliked song loses its YouTube like. */
private fun toggleDislike(
    app: ForteApp, track: Track, signedIn: Boolean,
    ytLikedIds: State<Set<String>>, scope: CoroutineScope,
) {
    // The set from before the change is kept and passed on to setYouTubeDislike.
    val previous = app.settings.settings.value.dislikedIds
    // target is true when this tap adds the dislike. With {a} disliked, a tap on b stores {a, b},
    // and a tap on a stores {}.
    val target = track.id !in previous
    app.settings.setDislikedIds(if (target) previous + track.id else previous - track.id)
    // The local list changes even when signed out; only the account calls need a sign-in.
    if (!signedIn) return
    scope.launch {
        setYouTubeDislike(track, target, app, previous)
        // A new dislike also removes an existing YouTube like; clearing a dislike leaves likes
        // alone.
        if (target && track.id in ytLikedIds.value) unlikeOnYouTube(track, app, ytLikedIds)
    }
}

@Composable
private fun MiniPlayer(
    track: Track, playing: Boolean, backdrop: BackdropState?, onOpen: () -> Unit, onPlayPause: () -> Unit, onNext: () -> Unit,
    modifier: Modifier,
) {
    // The glass backdrop is drawn before the clip and the tint. clickable comes after the clip, so
    // the ripple keeps the rounded shape, and before the inner padding, so the whole capsule is
    // tappable.
    Row(
        modifier
            .fillMaxWidth()
            .padding(horizontal = 8.dp, vertical = 4.dp)
            .capsuleGlassBackdrop(backdrop, RoundedCornerShape(14.dp))
            .clip(RoundedCornerShape(14.dp))
            .background(if (backdrop != null) ForteGlass.panelTint else ForteColors.surfaceHi)
            .clickable(onClick = onOpen)
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Artwork(track.thumbUrl, track.title, 44.dp, ForteGlass.radiusArtworkSm)
        Column(Modifier.weight(1f).padding(horizontal = 12.dp)) {
            Text(track.title, color = ForteColors.text, style = ForteType.rowTitle, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(track.artist, color = ForteColors.textDim, style = ForteType.rowSub, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        IconButton(onClick = onPlayPause) {
            // Both the icon and its description follow the playing flag.
            Icon(if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow, if (playing) "Pause" else "Play")
        }
        IconButton(onClick = onNext) { Icon(Icons.Filled.SkipNext, "Next") }
    }
}

@Composable
private fun ForteTabs(nav: NavHostController, backdrop: BackdropState?) {
    // A tab is selected only when the current route equals its route exactly, so a pushed screen
    // such as artist/… selects none.
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    NavigationBar(Modifier.capsuleGlassBackdrop(backdrop, RectangleShape), containerColor = if (backdrop != null) ForteGlass.panelTint else ForteColors.surface) {
        listOf(
            Triple("home", "Home", Icons.Filled.Home),
            Triple("explore", "Explore", Icons.Filled.Explore),
            Triple("search", "Search", Icons.Filled.Search),
            Triple("library", "Library", Icons.Filled.LibraryMusic),
        ).forEach { (tab, label, icon) ->
            NavigationBarItem(
                selected = route == tab,
                onClick = {
                    nav.navigate(tab) {
                        // A tab switch pops back to the start destination and saves the popped
                        // screens' state. launchSingleTop stops a second copy of the same tab, and
                        // restoreState brings back what that tab held when it was left.
                        popUpTo(nav.graph.findStartDestination().id) { saveState = true }
                        launchSingleTop = true
                        restoreState = true
                    }
                },
                icon = { Icon(icon, contentDescription = null) },
                label = { Text(label) },
            )
        }
    }
}

/** Asks for a name (or, for an import, a link); also renames, starting from [initial]. */
@Composable
internal fun CreatePlaylistDialog(
    title: String, onDismiss: () -> Unit, initial: String = "", confirmLabel: String = "Create", label: String = "Name",
    onCreate: (String) -> Unit,
) {
    // Remembered once, so a later change of initial does not reset what the user has typed.
    var name by remember { mutableStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = { OutlinedTextField(name, { name = it }, singleLine = true, label = { Text(label) }) },
        confirmButton = { TextButton(onClick = { onCreate(name.trim()) }, enabled = name.isNotBlank()) { Text(confirmLabel) } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancel") } },
    )
}

/** The sleep-timer choices: minutes, the end of the track, or off. */
@Composable
internal fun SleepTimerOptions(state: PlaybackState, close: () -> Unit) {
    val app = ForteApp.instance
    Column(Modifier.padding(bottom = 24.dp)) {
        Text("Sleep timer", style = ForteType.titleLarge, modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
        // Each row arms the timer and closes the sheet in one tap.
        listOf(15, 30, 45, 60, 90).forEach { m -> SheetRow("$m minutes") { app.player.armSleepTimer(m); close() } }
        SheetRow("End of track") { app.player.armSleepEndOfTrack(); close() }
        // Turn off appears only while a timer runs, that is, with an end time above 0 or the
        // end-of-track flag set.
        if (state.sleepEndsAtMs > 0L || state.sleepAtTrackEnd) SheetRow("Turn off") { app.player.cancelSleepTimer(); close() }
    }
}

@Composable
private fun SheetRow(text: String, onClick: () -> Unit) {
    // clickable comes before the padding, so the padded area is part of the touch target.
    Text(text, color = ForteColors.text, fontSize = 16.sp, modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 20.dp, vertical = 14.dp))
}
