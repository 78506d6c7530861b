/*
 * Draws settings as one scrolling column whose content depends on a page string. "main" lists the
 * entries, and each entry sets page to a sub-page. The title, the header's back action and the
 * system back handler all read the same string. Choices open as dialogs, pickers or a sheet, drawn
 * after the column whenever their flags are set. Account details, the image cache size and Wi-Fi
 * status are loaded or followed by effects keyed on the sign-in state, the page and the context.
 */
package com.lorleto.forte.ui

import android.net.ConnectivityManager
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.AudioQuality
import com.lorleto.forte.data.UpdateChecker
import com.lorleto.forte.data.UpdateInfo
import com.lorleto.forte.data.UpdateInstaller
import com.lorleto.forte.data.YtAccount
import kotlinx.coroutines.launch

/**
 * Settings: the main page and the pages it opens (playback, appearance, downloads, data,
 * about), each laying out its rows; back from a page returns to the main page.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    onOpenDownloads: () -> Unit,
    onBack: () -> Unit,
    onOpenLogin: () -> Unit,
    onOpenAccount: () -> Unit,
    onOpenStats: () -> Unit,
    onOpenHistory: () -> Unit,
) {
    val app = ForteApp.instance
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The settings flow is collected as State, and rows take the holder so they can read the
    // latest values themselves.
    val settings = app.settings.settings.collectAsState()
    val version by app.accountVersion.collectAsState()
    // As in the Library tab, the sign-in state is read again only when accountVersion changes.
    val signedIn = remember(version) { YtAccount.isSignedIn() }
    // rememberSaveable keeps the open sub-page when the activity is recreated.
    val page = rememberSaveable { mutableStateOf("main") }
    // Starts with the stored name, handle and avatar. refreshAccount gets this holder whenever
    // signedIn changes.
    val accountDisplay = remember {
        mutableStateOf(Triple(app.settings.accountName(), app.settings.accountHandle(), app.settings.accountAvatar()))
    }
    // Null until loaded. The loader runs again on each page change.
    val imageCacheBytes = remember { mutableStateOf<Long?>(null) }
    val downloadRows = app.library.downloads.collectAsState(emptyList())
    // The initial value is read directly. After that the network callback keeps it current.
    val onWifi = remember { mutableStateOf(isOnWifiNow(context)) }
    val pickingRegion = remember { mutableStateOf(false) }
    val pickingCrossfade = remember { mutableStateOf(false) }
    val showSleepTimer = remember { mutableStateOf(false) }
    val pickingWifi = remember { mutableStateOf(false) }
    val pickingMobile = remember { mutableStateOf(false) }
    val pickingDownload = remember { mutableStateOf(false) }
    val showLicenses = remember { mutableStateOf(false) }
    val updateStatus = remember { mutableStateOf<String?>(null) }
    val updateInfo = remember { mutableStateOf<UpdateInfo?>(null) }

    LaunchedEffect(signedIn) { refreshAccount(signedIn, app, accountDisplay) }
    LaunchedEffect(page.value) { SettingsScreenLoadImageCache(page, context, imageCacheBytes) }
    DisposableEffect(context) {
        // getSystemService may give null. In that case registration is skipped, and a failure
        // during registration is swallowed by runCatching.
        val manager = context.getSystemService(ConnectivityManager::class.java)
        val callback = OnWifiCallback(onWifi, context)
        runCatching { manager?.registerDefaultNetworkCallback(callback) }
        // The returned OnWifiDispose is the effect's disposal, run when context changes or the
        // screen leaves composition.
        OnWifiDispose(manager, callback)
    }
    // Enabled only off the main page, so system back returns to main there and leaves the screen
    // from main.
    BackHandler(page.value != "main") { page.value = "main" }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        // Any page not in the map, including "main", is titled "Settings".
        val title = mapOf("playback" to "Playback", "appearance" to "Appearance", "downloads" to "Downloads",
            "data" to "Your data", "about" to "About")[page.value] ?: "Settings"
        // The header's back action matches the system back handler: it returns to main from a
        // sub-page and leaves the screen from main.
        BackHeader(title) { if (page.value == "main") onBack() else page.value = "main" }
        // The else branch draws the main page for "main" and for any other value.
        when (page.value) {
            "playback" -> {
                CrossfadeRow(settings, pickingCrossfade)
                SettingsScreenSleepRow(showSleepTimer)()
                SettingsScreenStreamInfoRow(app, settings)()
                SettingsScreenSkipSilenceRow(app, settings)()
                SettingsScreenQueueHistoryRow(app, settings)()
                BackgroundPlayRow(app, settings)
                // Both quality rows get the live Wi-Fi state, so each can reflect which network is
                // in use now.
                WifiQualityRow(onWifi.value, settings, pickingWifi)
                MobileQualityRow(onWifi.value, settings, pickingMobile)
                // Rows given a lambda read settings.value when they call it, not when they are
                // composed.
                DataSaverRow(app) { settings.value }
                PlayerSoundRows(app, settings)
                SystemEqRow(context, app)
            }
            "appearance" -> {
                glassRow(app, settings)
                SettingsScreenReduceAnimRow(app, settings)()
                SettingsScreenRefreshRateRow(app, settings)()
                hideStatusRow(app, settings)
                hideSongStatusRow(app, settings)
                FullScreenCoverRow(app) { settings.value }
            }
            "downloads" -> {
                DownloadQualityRow({ settings.value }, pickingDownload)
                WifiOnlyRow(app, settings)
                DownloadsStorageRow({ downloadRows.value }, onOpenDownloads)
                imageCacheRow(scope, context, app, imageCacheBytes)
            }
            "data" -> {
                SettingsScreenStatsRow(onOpenStats)()
                historyRow(onOpenHistory)
                ExportRow(scope, app, context)
                RestoreBackupRow(scope, context, app)
                ClearRecentsRow(app)
                CrashReportsRow(app, context, settings)
            }
            "about" -> {
                UpdatesRow(scope, context, updateStatus, updateInfo)
                LicensesRow(showLicenses)
                DiscordRow(context)
                KofiRow(context)
            }
            else -> {
                AccountRow(signedIn, onOpenAccount, onOpenLogin, accountDisplay)
                SettingsScreenRegionRow(app, pickingRegion)()
                // These entries switch page, and the title and back handling follow from that.
                SettingsScreenPlaybackEntry(page)
                AppearanceRow(page)
                DownloadsRow(page)
                DataRow(page)
                AboutRow(page)
                SettingsScreenSignOutRow(signedIn, app)()
            }
        }
        Spacer(Modifier.height(LocalDockClearance.current))
    }

    // Picking a region saves it and closes the dialog. Dismissing only closes it.
    if (pickingRegion.value) {
        RegionPickerDialog(app.settings.region(), { app.settings.setRegion(it); pickingRegion.value = false }) {
            pickingRegion.value = false
        }
    }
    if (pickingCrossfade.value) {
        AlertDialog(
            onDismissRequest = { pickingCrossfade.value = false },
            confirmButton = { CrossfadeCloseButton(pickingCrossfade) },
            title = { Text("Crossfade") },
            text = { SettingsScreenCrossfadeOptions(app, pickingCrossfade, settings) },
        )
    }
    if (showSleepTimer.value) {
        ModalBottomSheet(onDismissRequest = { showSleepTimer.value = false }) {
            // The sleep timer sheet gets the player state value read at this composition and
            // closes the sheet through its callback.
            SleepTimerOptions(app.player.state.value) { showSleepTimer.value = false }
        }
    }
    val qualities = AudioQuality.entries
    // A null per-network quality falls back to the general audio quality. For example, with
    // wifiQuality null and audioQuality HIGH, High is marked.
    ChoicePicker(pickingWifi, "On Wi-Fi", qualities, settings.value.wifiQuality ?: settings.value.audioQuality, ::qualityLabel, app.settings::setWifiQuality)
    ChoicePicker(pickingMobile, "On mobile data", qualities, settings.value.mobileQuality ?: settings.value.audioQuality, ::qualityLabel, app.settings::setMobileQuality)
    // Download quality has no fallback: its own value is always the current one.
    ChoicePicker(pickingDownload, "Download quality", qualities, settings.value.downloadQuality, ::qualityLabel, app.settings::setDownloadQuality)
    if (showLicenses.value) {
        AlertDialog(
            onDismissRequest = { showLicenses.value = false },
            confirmButton = { SettingsScreenLicensesDismissButton(showLicenses) },
            title = { Text("Open-source licenses") },
            text = {
                Text("Jetpack Compose, AndroidX Media3, Room, Navigation, Palette, OkHttp, Coil, Kotlin coroutines " +
                    "(Apache License 2.0); Sentry (MIT License).")
            },
        )
    }
    // The update dialog shows while an UpdateInfo is held, and closing it clears the value.
    updateInfo.value?.let { info -> UpdateDialog(info) { updateInfo.value = null } }
}

/** A newer release: Update downloads and installs it, Skip keeps the background check from offering it again. */
@Composable
internal fun UpdateDialog(info: UpdateInfo, onClose: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The install state is collected so the Update button's label follows the installer's
    // progress.
    val installState = UpdateInstaller.state.collectAsState()
    // Dismissing the dialog calls only onClose. Only Skip passes info.code to UpdateChecker.skip.
    AlertDialog(
        onDismissRequest = onClose,
        title = { Text("Soniko ${info.version}") },
        text = { Text(info.notes) },
        confirmButton = {
            TextButton(onClick = { scope.launch { installUpdate(context, info, onClose) } }) {
                UpdateButtonLabel(installState)
            }
        },
        dismissButton = {
            TextButton(onClick = { UpdateChecker.skip(context, info.code); onClose() }) { Text("Skip") }
        },
    )
}

/** A settings choice ([choices], each shown by [label]); picking one hands it to [onPick] and closes the picker. */
@Composable
internal fun <T> ChoicePicker(open: MutableState<Boolean>, title: String, choices: List<T>, current: T, label: (T) -> String, onPick: (T) -> Unit) {
    // Nothing is composed while closed, so callers may call this on every composition. The output
    // picker is wrapped in a condition instead, so its output list is built only while it is open.
    if (!open.value) return
    // There is no confirm button: choosing a row is the only way to pick, and dismissing picks
    // nothing.
    AlertDialog(
        onDismissRequest = { open.value = false },
        confirmButton = {},
        title = { Text(title) },
        text = {
            Column {
                // Tapping the row or its radio button does the same thing: onPick runs first, then
                // the picker closes.
                choices.forEach { choice ->
                    Row(
                        Modifier.fillMaxWidth().clickable { onPick(choice); open.value = false },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // The selected choice is found by equality with current. If current is not
                        // among the choices, no button is selected.
                        RadioButton(selected = choice == current, onClick = { onPick(choice); open.value = false })
                        Text(label(choice))
                    }
                }
            }
        },
    )
}
