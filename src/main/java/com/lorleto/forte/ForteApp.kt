package com.lorleto.forte

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.compose.ui.graphics.Color
import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.disk.DiskCache
import coil.memory.MemoryCache
import com.lorleto.forte.data.AppStats
import com.lorleto.forte.data.CrashReports
import com.lorleto.forte.data.DownloadManager
import com.lorleto.forte.data.Library
import com.lorleto.forte.data.RegionState
import com.lorleto.forte.data.SettingsStore
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.likedIds
import com.lorleto.forte.playback.PlayerController
import com.lorleto.forte.playback.PlayerService
import com.lorleto.forte.ui.ForteColors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

/**
 * App-wide singletons. One PlayerController + one Library instance for the whole process so
 * every screen observes the same state.
 */
class ForteApp : Application(), ImageLoaderFactory {

    /**
     * Assigned in onCreate; reading any of these earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var library: Library
    lateinit var settings: SettingsStore
    lateinit var player: PlayerController
    lateinit var downloads: DownloadManager

    /**
     * Process foreground state: true while at least one activity is started. Recomputed on every
     * activity start and stop.
     */
    val appForeground = MutableStateFlow(true)

    /** Version counter for the signed-in account. */
    val accountVersion = MutableStateFlow(0)

    /**
     * Tint derived from the current track's cover art; starts out as the app background color.
     */
    val nowPlayingTint = MutableStateFlow<Color>(ForteColors.bg)

    /**
     * Video IDs the signed-in account has liked. Empty while signed out. Refreshed by
     * [refreshYtLiked].
     */
    val ytLikedIds = MutableStateFlow<Set<String>>(emptySet())

    /**
     * One-shot user-visible message. Cleared automatically by [showMessage].
     */
    val userMessage = MutableStateFlow<String?>(null)
    private var messageTimer: Job? = null

    /** Number of activities currently STARTED. >0 means the UI is visible. */
    private var startedActivities = 0

    override fun onCreate() {
        super.onCreate()
        // Set before the objects below are built, so instance is already usable if any of them
        // reads it.
        instance = this
        library = Library(this)
        settings = SettingsStore(this)
        // Apply the saved region before the player is built.
        RegionState.current = settings.region()
        // Opt-in crash reporting.
        CrashReports.initIfEnabled(this, settings)
        player = PlayerController(this, library, settings).also {
            // Lets the player start the playback service when it needs to.
            it.ensureService = { PlayerService.start(this) }
            // Surface player messages briefly in the UI.
            it.onUserMessage = { msg -> showMessage(msg) }
        }
        downloads = DownloadManager(this, library, settings)
        // Runs after both callbacks are attached, so anything the restore triggers can already
        // start the service or post a message.
        player.restoreSession()
        refreshYtLiked()
        // Each step has its own runCatching, so a failed backfill still lets the history upgrade
        // run; the two run in order, off the main thread.
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            runCatching { library.backfillArtwork() }
            // Upgrade the artwork of history entries; failures are ignored.
            runCatching { library.upgradeHistoryArtwork() }
        }

        // Single foreground-observation point for the process. On the first started activity,
        // re-attempt a PlayerService start that was refused earlier.
        registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Switching between activities starts the next one before the previous one stops,
                // so the count goes 1, 2, 1 and appForeground stays true.
                startedActivities++
                appForeground.value = startedActivities > 0
                // True only on the 0 to 1 transition, when returning from the background, not on
                // every activity start.
                if (startedActivities == 1) {
                    if (PlayerService.startRefused) {
                        PlayerService.start(this@ForteApp)
                    }
                    // Local launch statistic, fire-and-forget so stats I/O never
                    // delays the user's first frame.
                    CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
                        runCatching { AppStats.trackLaunch(this@ForteApp) }
                    }
                }
            }
            override fun onActivityStopped(activity: Activity) {
                startedActivities--
                appForeground.value = startedActivities > 0
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** Pull the signed-in account's liked IDs. While signed out, or on failure, the set is
     *  cleared. Fire-and-forget; callers never block on it. */
    fun refreshYtLiked() {
        CoroutineScope(SupervisorJob() + Dispatchers.IO).launch {
            // While signed out, the set is cleared without calling likedIds.
            if (!YtAccount.isSignedIn()) { ytLikedIds.value = emptySet(); return@launch }
            ytLikedIds.value = runCatching { YtAccount.likedIds() }.getOrDefault(emptySet())
        }
    }

    /**
     * Show a brief user message, cleared after 4 seconds unless it has been replaced meanwhile.
     */
    fun showMessage(text: String) {
        userMessage.value = text
        // The timer of an earlier message, even one of the same text, no longer clears this one.
        messageTimer?.cancel()
        messageTimer = CoroutineScope(SupervisorJob() + Dispatchers.Main).launch {
            delay(4000)
            // Clears only if this text is still shown; a newer message stays up for its own 4
            // seconds.
            if (userMessage.value == text) userMessage.value = null
        }
    }

    /** Coil image loader with bigger-than-default memory + disk caches, so the same artwork
     *  isn't re-decoded and re-fetched as the user scrolls and navigates. */
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .memoryCache { MemoryCache.Builder(this).maxSizePercent(0.25).build() }
        .diskCache {
            // 256L * 1024 * 1024 = 268,435,456 bytes on disk; the memory cache above is capped at
            // a quarter of the app's available memory.
            DiskCache.Builder()
                .directory(cacheDir.resolve("image_cache"))
                .maxSizeBytes(256L * 1024 * 1024)
                .build()
        }
        .crossfade(180)             // smooths pop-in when art resolves
        .respectCacheHeaders(false) // ignore server cache headers; always hit cache
        .okHttpClient { YtAccount.http } // through forte.hosts
        .build()

    companion object {
        // Set in onCreate; reading it before Application.onCreate throws.
        lateinit var instance: ForteApp
    }
}
