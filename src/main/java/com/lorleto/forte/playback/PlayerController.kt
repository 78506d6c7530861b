package com.lorleto.forte.playback

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import com.lorleto.forte.data.AudioQuality
import com.lorleto.forte.data.ForteEngine
import com.lorleto.forte.data.Library
import com.lorleto.forte.data.OutsideHosts
import com.lorleto.forte.data.ResolvedAudio
import com.lorleto.forte.data.SettingsStore
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.withArtworkFloor
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject

class PlayerController(
    private val context: Context,
    internal val library: Library,
    private val settings: SettingsStore
) {

    internal companion object {
        /** Clients tried for one track before giving up on it. */
        const val LADDER_RUNGS = 5

        /** Refill the endless-radio queue once this many or fewer tracks remain ahead. */
        const val RADIO_REFILL_AHEAD = 10
    }

    /**
     * Passing true with the audio attributes makes ExoPlayer manage audio focus. WAKE_MODE_NETWORK
     * holds CPU and Wi-Fi locks while streaming.
     */
    val player = ExoPlayer.Builder(context)
        .setMediaSourceFactory(
            DefaultMediaSourceFactory(context).setDataSourceFactory(
                // chunked ranged streaming over OkHttp
                DefaultDataSource.Factory(
                    context,
                    ChunkedDataSource.Factory(OkHttpDataSource.Factory(
                        OkHttpClient.Builder()
                            .addInterceptor(OutsideHosts.interceptor)
                            .connectTimeout(20, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build()))))
        )
        .setAudioAttributes(
            AudioAttributes.Builder().setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA).build(),
            true
        )
        .setHandleAudioBecomingNoisy(true)
        .setWakeMode(C.WAKE_MODE_NETWORK)
        .build()

    val state = MutableStateFlow(PlaybackState())

    /** Short user-facing messages, e.g. when a track can't be played. */
    var onUserMessage: ((String) -> Unit)? = null

    /** Position to seek to once the next load prepares (a retry or a restored session). */
    private var pendingSeekMs = 0L
    /** The track [pendingSeekMs] belongs to; a load of any other track starts at 0. */
    private var pendingSeekId: String? = null

    /**
     * A SupervisorJob keeps one failed child from cancelling the poll loop and other jobs.
     * Dispatchers.Main keeps every state and player touch on one thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** Clients already tried for the current track. */
    private val attemptedClients = mutableSetOf<String>()
    /** Client of the media currently loading/playing — the one a failure blames. */
    private var servingClientId: String? = null

    private var resolveJob: Job? = null

    /** A fallback resolve for the current track, used by its next retry. */
    private var preparedFallback: PreparedFallback? = null

    // Local-file plays that failed, per track; after two the saved file is skipped.
    // Cleared once the track becomes ready.
    private val localFailures = mutableMapOf<String, Int>()

    private var currentIsLocal = false

    // Stall-watchdog bookkeeping.
    private var lastAdvanceAtMs = 0L
    private var lastBufferedPosMs = -1L

    private var sleepJob: Job? = null

    /** Called before playback starts so the host can bring up its service. */
    var ensureService: () -> Unit = {}

    /** Called when playback goes fully quiet (end of queue, sleep timer, or a cleared queue). */
    var onPlaybackStopped: () -> Unit = {}

    // --- Session resume: persist the queue so a cold start brings back where you left off ---
    private val sessionPrefs by lazy {
        context.getSharedPreferences("forte_session", Context.MODE_PRIVATE)
    }
    private var pollTicks = 0

    init {
        player.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                when (playbackState) {
                    Player.STATE_BUFFERING -> state.value = state.value.copy(buffering = true)
                    Player.STATE_READY -> {
                        lastAdvanceAtMs = System.currentTimeMillis()
                        lastBufferedPosMs = player.bufferedPosition
                        // A track that reaches READY has its local-file failure count dropped, so
                        // earlier failures stop counting toward skipping the saved file.
                        state.value.current?.let { localFailures.remove(it.id) }
                        state.value = state.value.copy(
                            buffering = false,
                            durationMs = player.duration.coerceAtLeast(0L)
                        )
                    }
                    Player.STATE_ENDED -> onTrackEnded()
                    Player.STATE_IDLE -> state.value = state.value.copy(buffering = false)
                }
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                state.value = state.value.copy(playing = isPlaying)
            }

            // Every player error goes through the same ladder as a stall.
            override fun onPlayerError(error: PlaybackException) {
                // Let the retry ladder move on to another client.
                recoverFromFailure()
            }
        })

        // The effects hang off the player's audio session — rebind them when it changes.
        player.addListener(object : Player.Listener {
            override fun onAudioSessionIdChanged(audioSessionId: Int) {
                AudioEffects.apply(audioSessionId, settings.settings.value)
            }
        })
        // The player makes its session id when it is built and reports no change, so the saved
        // effects are applied here, at every track start and whenever the settings change.
        scope.launch { settings.settings.collect { refreshEffects() } }

        // The loop runs every 500 ms on the main thread. 20 ticks make the ~10 s session save.
        scope.launch {
            while (true) {
                if (player.isPlaying) {
                    val dur = player.duration.coerceAtLeast(0L)
                    val pos = player.currentPosition.coerceAtLeast(0L)
                    state.value = state.value.copy(
                        durationMs = dur,
                        positionMs = if (dur > 0) pos.coerceAtMost(dur) else pos
                    )
                    maybeStartFadeOut(dur, pos)
                }
                // Persist the queue + position periodically (every ~10s) for session resume.
                pollTicks++
                if (pollTicks % 20 == 0 && state.value.current != null) saveSession()

                // Stall watchdog: while buffering, if the buffered position hasn't moved
                // for 20s and no resolve is running, retry down the ladder.
                val s = state.value
                // Watchdog example: with the buffered position stuck at 42000 ms since the last
                // change, recovery fires on the first 500 ms tick more than 20 s later. It never
                // fires while a resolve is still running, because that resolve has not handed the
                // player a URL yet.
                if (s.buffering && s.current != null) {
                    val buffered = player.bufferedPosition
                    if (buffered != lastBufferedPosMs) {
                        lastBufferedPosMs = buffered
                        lastAdvanceAtMs = System.currentTimeMillis()
                    } else if ((resolveJob == null || resolveJob?.isActive == false) &&
                        System.currentTimeMillis() - lastAdvanceAtMs > 20_000L) {
                        recoverFromFailure()
                    }
                } else {
                    // When not buffering, the baseline is kept fresh so the next buffering spell
                    // starts its 20 s count from now.
                    lastBufferedPosMs = player.bufferedPosition
                    lastAdvanceAtMs = System.currentTimeMillis()
                }
                delay(500)
            }
        }
    }

    fun play(track: Track) = playQueue(listOf(track), 0)

    fun playQueue(tracks: List<Track>, startIndex: Int, origin: String? = null) {
        if (tracks.isEmpty()) return
        ensureService()
        endRadio()
        // Only the queue gets the artwork floor. upgradeBlankArtwork checks the tracks as given,
        // so blank thumbnails are still detected.
        val safe = tracks.map { it.withArtworkFloor() }
        state.value = state.value.copy(
            queue = safe,
            index = startIndex.coerceIn(0, safe.lastIndex),
            message = null,
            radio = false,
            origin = origin ?: if (tracks.size == 1) "Single song" else "Queue"
        )
        resetAttempts()
        loadCurrent()
        upgradeBlankArtwork(tracks) // fills in thumbnails for any track that arrived without one
    }

    // --- Output routing (wired headphones / Bluetooth / …) ----------------------------------

    /** Every current playback output — phone speaker, earpiece, wired headphones, Bluetooth, USB. */
    fun audioOutputs(): List<AudioOutput> {
        val am = context.getSystemService(AudioManager::class.java) ?: return emptyList()
        // Devices are listed by id, and any repeated id is kept once.
        return am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).map { d ->
            val kind = when (d.type) {
                AudioDeviceInfo.TYPE_BUILTIN_SPEAKER -> "Phone speaker"
                AudioDeviceInfo.TYPE_BUILTIN_EARPIECE -> "Earpiece"
                AudioDeviceInfo.TYPE_WIRED_HEADPHONES,
                AudioDeviceInfo.TYPE_WIRED_HEADSET -> "Wired headphones"
                AudioDeviceInfo.TYPE_BLUETOOTH_A2DP,
                AudioDeviceInfo.TYPE_BLUETOOTH_SCO -> "Bluetooth"
                AudioDeviceInfo.TYPE_USB_DEVICE,
                AudioDeviceInfo.TYPE_USB_HEADSET,
                AudioDeviceInfo.TYPE_USB_ACCESSORY -> "USB audio"
                AudioDeviceInfo.TYPE_HEARING_AID -> "Hearing aid"
                else -> "Audio output"
            }
            val name = d.productName?.toString()?.trim().orEmpty().ifBlank { kind }
            AudioOutput(d.id, name, kind)
        }.distinctBy { it.id }
    }

    /** Route playback to a specific output; false if that device is no longer present. */
    fun selectAudioOutput(id: Int): Boolean {
        val am = context.getSystemService(AudioManager::class.java) ?: return false
        val device = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS).firstOrNull { it.id == id }
            ?: return false // device disappeared between pick and tap
        player.setPreferredAudioDevice(device)
        // The label is read through audioOutputs so it gets the same blank-name fallback as the
        // list.
        val label = audioOutputs().firstOrNull { it.id == id }?.name
        state.value = state.value.copy(outputName = label)
        saveSession()
        return true
    }

    fun clearAudioOutput() {
        player.setPreferredAudioDevice(null)
        state.value = state.value.copy(outputName = null)
        saveSession()
    }

    // --- Blank-artwork backfill ------------------------------------------------------------

    /** After a queue starts, resolve thumbnails for any given track that arrived without one. */
    private fun upgradeBlankArtwork(originals: List<Track>) {
        val blanks = originals.filter { it.thumbUrl.isNullOrBlank() }
        if (blanks.isEmpty()) return
        scope.launch { fillBlankArtwork(blanks) }
    }

    // --- Radio: endless auto-queuing --------------------------------------------------------

    private var radioSeedId: String? = null
    internal var radioSeedArtist = ""
    internal var radioContinuation: String? = null
    internal var radioRefillActive = false

    /** Cancels every radio coroutine and tells any in-flight refill its snapshot is stale. */
    private fun endRadio() {
        // Bumping the generation before clearing state lets a refill already in flight see that
        // its snapshot is stale and discard its results.
        radioGeneration++
        radioSeedId = null
        radioSeedArtist = ""
        radioContinuation = null
        radioJob?.cancel()
        radioJob = null
        radioRefillActive = false
    }

    /** Start endless radio seeded from a track; more songs are queued as the queue runs low. */
    fun startRadio(seed: Track) {
        ensureService()
        endRadio() // one station at a time; a stale continuation must never bind to the new seed
        val gen = radioGeneration
        radioSeedId = seed.id
        radioSeedArtist = seed.artist
        state.value = state.value.copy(
            queue = listOf(seed.withArtworkFloor()),
            index = 0,
            message = null,
            radio = true,
            origin = "Radio · ${seed.title}"
        )
        resetAttempts()
        loadCurrent()
        upgradeBlankArtwork(listOf(seed))
        // gen is captured after endRadio's bump, so this station's coroutines match only until the
        // next endRadio.
        radioJob = scope.launch { runRadio(gen, seed) }
    }

    /** "More like this": append up to eight fresh recommendations seeded off `seed` to the end
     *  of the queue, without interrupting playback. The account's radio comes first; related
     *  tracks are the fallback. Nothing happens once the seed has left the queue. */
    fun leanIntoSimilar(seed: Track) {
        scope.launch {
            // The account radio is used unless it throws or comes back empty. A failed related
            // lookup yields no candidates.
            val candidates = runCatching { YtAccount.radioStart(seed.id) }
                .getOrNull()?.tracks?.takeIf { it.isNotEmpty() }
                ?: runCatching { ForteEngine.related(seed.id) }.getOrDefault(emptyList())
            if (candidates.isEmpty()) return@launch

            val guard = state.value
            if (guard.queue.none { it.id == seed.id }) return@launch
            val disliked = settings.settings.value.dislikedIds
            val fresh = radioFilter(guard.queue, candidates, seed.artist)
                .filter { it.id != seed.id && it.id !in disliked }
                .take(8)
                .map { it.withArtworkFloor() }
            if (fresh.isEmpty()) return@launch

            val now = state.value
            if (now.queue.none { it.id == seed.id }) return@launch
            // radioFilter dedupes by normalized title|artist. This pass also drops exact id
            // repeats against the queue as it stands now.
            val existing = now.queue.map { it.id }.toHashSet()
            val additions = fresh.filter { it.id !in existing }
            if (additions.isNotEmpty()) {
                state.value = now.copy(queue = now.queue + additions)
            }
        }
    }

    /** Radio selection: drop tracks whose normalized title|artist is already queued (or picked),
     *  then keep artist diversity — up to 4 tracks per artist for the seed artist, 2 for others,
     *  counting those already in the queue. */
    internal fun radioFilter(existing: List<Track>, fresh: List<Track>, seedArtist: String): List<Track> {
        // Example: title "Hello, World!" by "Artist " gives "hello world|artist". Every character
        // outside a-z, 0-9 and space is dropped, including non-ASCII letters.
        fun normKey(t: Track): String =
            Regex("[^a-z0-9 ]").replace(t.title.lowercase(), "").trim() + "|" + t.artist.lowercase().trim()

        val seen = existing.map { normKey(it) }.toHashSet()
        // Caps count tracks already queued. Example: two queued tracks by a non-seed artist mean
        // no more of theirs are picked.
        val perArtist = existing.groupingBy { it.artist.lowercase().trim() }.eachCount().toMutableMap()
        val seed = seedArtist.lowercase().trim()
        val picked = mutableListOf<Track>()
        for (t in fresh) {
            val key = normKey(t)
            // seen grows with each pick, so duplicates within `fresh` are dropped too. Tracks
            // rejected by the cap aren't added to seen.
            if (key in seen) continue
            val artist = t.artist.lowercase().trim()
            val cap = if (artist == seed) 4 else 2
            if ((perArtist[artist] ?: 0) < cap) {
                seen.add(key)
                perArtist[artist] = (perArtist[artist] ?: 0) + 1
                picked.add(t)
            }
        }
        return picked
    }

    /** Top up the radio queue once [RADIO_REFILL_AHEAD] or fewer tracks remain ahead. */
    internal fun maybeRefillRadio() {
        val s = state.value
        // A refill needs radio mode, no refill already running and a continuation to page from.
        // radioRefillActive stops two refills from overlapping.
        if (!s.radio || radioRefillActive || radioContinuation == null) return
        val seedId = radioSeedId ?: return
        // The count includes the current track. Example: size 15 at index 5 gives 10, which
        // triggers a refill; at index 4 it gives 11, which does not.
        if (s.queue.size - s.index > RADIO_REFILL_AHEAD) return
        val gen = radioGeneration
        radioRefillActive = true
        scope.launch { refillRadio(gen, seedId) }
    }

    private fun resetAttempts() {
        attemptedClients.clear()
        servingClientId = null
        boundaryJob?.cancel()
        boundaryJob = null
        preparedFallback = null
    }

    /** Retry the current track on another client after a playback failure or a stall; once
     *  [LADDER_RUNGS] clients have been tried, give up on it with a message. */
    private fun recoverFromFailure() {
        val cur = state.value.current ?: return
        // A local file has no serving client, so its failure adds nothing to attemptedClients and
        // uses no ladder rung. Once it has failed twice, loadCurrent skips the file and streams
        // instead.
        if (currentIsLocal) {
            localFailures[cur.id] = (localFailures[cur.id] ?: 0) + 1
        }
        // Mark the serving client as tried.
        servingClientId?.let { attemptedClients.add(it) }
        // With LADDER_RUNGS = 5, the fifth client to fail ends the ladder for this track.
        if (attemptedClients.size >= LADDER_RUNGS) {
            failCurrentTrack(cur, neverReason = null)
            return
        }
        // Keep the position so a self-heal is seamless.
        val here = runCatching { player.currentPosition }.getOrDefault(0L)
        // A failure at position 0 leaves any earlier pending seek, such as a restored position, in
        // place.
        if (here > 0) { pendingSeekMs = here; pendingSeekId = cur.id }
        // The serving source failed — drop its memo so the ladder starts fresh.
        ForteEngine.invalidate(cur.id)
        lastAdvanceAtMs = System.currentTimeMillis() // don't instantly re-trip the watchdog
        loadCurrent()
    }

    private fun failCurrentTrack(cur: Track, neverReason: String?) {
        val msg = if (neverReason != null) "\"${cur.title}\" $neverReason"
                  else "Couldn't play \"${cur.title}\""
        onUserMessage?.invoke(msg)
        val s = state.value
        // Advancing needs another track, no repeat-one, and either a later index or repeat-all.
        // manual = true lets next() wrap past the end.
        val canAdvance = s.queue.size > 1 && s.repeat != RepeatMode.ONE &&
            (s.index < s.queue.lastIndex || s.repeat == RepeatMode.ALL)
        // A false from next() falls through to the else branch, so the message still shows with
        // buffering cleared.
        if (canAdvance && next(manual = true)) {
            // `next()` resets attempts and loads; put the message back so the player shows it.
            state.value = state.value.copy(message = msg)
        } else {
            state.value = state.value.copy(buffering = false, message = msg)
        }
    }

    private var radioJob: Job? = null

    /** Bumped every time radio ends; a refill that started under an older value discards itself. */
    internal var radioGeneration = 0

    private fun loadCurrent() {
        val cur = state.value.current ?: return
        maybeRefillRadio()
        resolveJob?.cancel()
        boundaryJob?.cancel()
        boundaryJob = null
        fadeJob?.cancel(); fadingOutFor = null

        // The player is stopped before the new resolve so the old stream can't keep playing or
        // report errors against the new track.
        if (player.playbackState != Player.STATE_IDLE) player.stop()
        player.volume = 1f
        state.value = state.value.copy(
            playing = false, buffering = true, positionMs = 0L, durationMs = 0L, message = null
        )
        saveSession()

        resolveJob = scope.launch {
            val lowData = settings.settings.value.dataSaver && isMetered()
            // Skip-silence follows the current setting, applied per track.
            player.skipSilenceEnabled = settings.settings.value.skipSilence
            // Only the first attempt for a track arms the boundary check.
            val firstAttempt = attemptedClients.isEmpty()

            var resolved: ResolvedAudio? = null
            val url: String
            val info: String

            try {
                // A count of two or more makes this null, so the saved file is skipped even though
                // it still exists.
                val local = if ((localFailures[cur.id] ?: 0) >= 2) null else library.downloadedFile(cur.id)
                currentIsLocal = local != null
                if (local != null) {
                    url = Uri.fromFile(File(local)).toString()
                    info = "Saved file · offline"
                } else {
                    // A parked fallback is used only for the same track and only if its client
                    // hasn't been tried since. It is consumed when taken, so it serves at most one
                    // retry.
                    val prepared = preparedFallback
                        ?.takeIf { it.trackId == cur.id && it.resolved.clientId !in attemptedClients }
                        ?.also { preparedFallback = null }
                    // Clients already tried are passed in to be excluded. The two trailing flags
                    // are true only when this is a retry.
                    val got = prepared?.resolved ?: ForteEngine.resolve(
                        cur.id, effectiveQuality(), lowData, attemptedClients,
                        attemptedClients.isNotEmpty(), attemptedClients.isNotEmpty()
                    )
                    resolved = got
                    servingClientId = got.clientId
                    if (got.clientId.isNotBlank()) attemptedClients.add(got.clientId)
                    info = listOf(
                        got.format,
                        if (got.bitrateKbps > 0) "${got.bitrateKbps} kbps" else "",
                        got.engine
                    ).filter { it.isNotBlank() }.joinToString(" · ")
                    url = got.url
                }
            } catch (e: Exception) {
                // A newer load cancelled this one (the resolve may have taken the cancellation for
                // a failed rung): it ends here quietly, and the newer track stays.
                ensureActive()
                // A refusal's userReason becomes the message text. Any other exception gives the
                // generic "Couldn't play" message.
                val reason = (e as? ForteEngine.RefusalException)?.userReason
                failCurrentTrack(cur, neverReason = reason)
                return@launch
            }

            // A new track just started: any stall accumulated by the previous one
            // must not carry over and immediately trip the watchdog.
            lastBufferedPosMs = -1L
            lastAdvanceAtMs = System.currentTimeMillis()

            // Crossfade-in only for the track changing over (not the very first one).
            val fadeIn = if (hadPreviousTrack) settings.settings.value.crossfadeSec * 1000L else 0L
            // Crossfade example: crossfadeSec 4 gives 4000 ms, ramped in 20 steps of 200 ms.
            // Volume is zeroed before prepare so the opening isn't heard at full level.
            if (fadeIn > 0) player.volume = 0f
            state.value = state.value.copy(streamInfo = info)

            player.setMediaItem(MediaItem.Builder().setUri(url).setMediaId(cur.id).build())
            refreshEffects()
            player.prepare()
            // The seek goes after setMediaItem and prepare, and before playWhenReady, so playback
            // starts at the kept or restored position of this track. It is then reset so the next
            // track starts at 0.
            if (pendingSeekMs > 0 && pendingSeekId == cur.id) player.seekTo(pendingSeekMs)
            pendingSeekMs = 0L
            player.playWhenReady = true
            hadPreviousTrack = true
            if (fadeIn > 0) rampVolume(1f, fadeIn)

            // Post-start work off the main thread.
            withContext(Dispatchers.IO) { runCatching { recordCurrentPlay(cur) } }
            scope.launch(Dispatchers.IO) { ForteEngine.warm(cur.id, effectiveQuality(), lowData) }
            scope.launch { runCatching { registerTrackWatch(cur) } }

            prefetchNext()
            // firstAttempt was read before this load added its client, so only a track's first
            // resolve arms the check. Local files leave resolved null and are never checked.
            if (resolved != null && firstAttempt) {
                startBoundaryCheck(cur, resolved, lowData)
            }
        }
    }

    /** Warms the stream for the next track (unless it's already downloaded) so it starts quickly. */
    private fun prefetchNext() {
        val s = state.value
        // The next track is the following index, or the first track under repeat-all. Shuffle and
        // dislikes aren't considered here.
        val next = s.queue.getOrNull(s.index + 1) ?: if (s.repeat == RepeatMode.ALL) s.queue.firstOrNull() else null
        // Nothing is prefetched when the next track is the current one, as in a one-track queue
        // with repeat-all.
        if (next == null || next.id == s.current?.id) return
        val lowData = settings.settings.value.dataSaver && isMetered()
        scope.launch(Dispatchers.IO) {
            if (library.downloadedFile(next.id) == null) {
                ForteEngine.prefetch(next.id, effectiveQuality(), lowData)
            }
        }
    }

    // --- Crossfade state (main thread) -----------

    private var hadPreviousTrack = false
    private var fadingOutFor: String? = null
    private var fadeJob: Job? = null

    internal fun rampVolume(to: Float, overMs: Long) {
        fadeJob?.cancel()
        val from = player.volume
        if (overMs <= 0L) {
            player.volume = to; return
        }
        fadeJob = scope.launch {
            val steps = 20
            // Example: 3000 ms gives 20 steps of 150 ms. The last step lands exactly on `to`.
            // Below 20 ms, stepMs is 0 and the steps run back to back.
            val stepMs = overMs / steps
            for (i in 1..steps) {
                player.volume = from + (to - from) * i / steps
                delay(stepMs)
            }
        }
    }

    /** Fade-out: drop volume over the last `crossfadeSec` so the tail dissolves into the next track. */
    private fun maybeStartFadeOut(durationMs: Long, positionMs: Long) {
        val fadeSec = settings.settings.value.crossfadeSec
        if (fadeSec <= 0 || durationMs <= 0) return
        val s = state.value
        val cur = s.current ?: return
        if (s.repeat == RepeatMode.ONE) return                                 // repeats itself
        if (s.index >= s.queue.lastIndex && s.repeat != RepeatMode.ALL && !s.shuffle) return // nothing follows
        val rem = durationMs - positionMs
        // Example: with crossfadeSec 5 the fade starts once 5000 ms or less remain, and lasts for
        // whatever time is left. fadingOutFor stops the 500 ms poll from restarting the ramp on
        // every tick.
        if (rem in 1..fadeSec * 1000L && fadingOutFor != cur.id) {
            fadingOutFor = cur.id
            rampVolume(0f, rem)
        }
    }

    // --- Sleep timer: pause after N minutes. Each arm replaces the last; cancel clears it.
    fun armSleepTimer(minutes: Int) {
        sleepJob?.cancel()
        // The Long multiplier keeps the minute-to-millisecond conversion out of Int overflow.
        val endsAt = System.currentTimeMillis() + minutes * 60_000L
        state.value = state.value.copy(sleepEndsAtMs = endsAt, sleepAtTrackEnd = false)
        sleepJob = scope.launch {
            sleepTimerRoutine(minutes)
            state.value = state.value.copy(sleepEndsAtMs = 0L)
            sleepJob = null
        }
    }

    /** "End of song": stop cleanly when the CURRENT track ends. No countdown to show. */
    fun armSleepEndOfTrack() {
        sleepJob?.cancel()
        state.value = state.value.copy(sleepEndsAtMs = 0L, sleepAtTrackEnd = true)
    }

    fun cancelSleepTimer() {
        sleepJob?.cancel(); sleepJob = null
        if (state.value.sleepEndsAtMs > 0L || state.value.sleepAtTrackEnd) {
            state.value = state.value.copy(sleepEndsAtMs = 0L, sleepAtTrackEnd = false)
        }
    }

    // --- Session resume: persist + restore the queue -------------------------

    /** Persist the queue, index, and position so the app reopens where you left off. */
    private fun saveSession() {
        val s = state.value
        // An empty queue never overwrites the last saved session.
        if (s.queue.isEmpty()) return
        runCatching {
            val arr = JSONArray()
            // Null fields are written as JSONObject.NULL so every key is present in each entry.
            for (t in s.queue) arr.put(JSONObject()
                .put("id", t.id).put("title", t.title).put("artist", t.artist)
                .put("artistUrl", t.artistUrl ?: JSONObject.NULL).put("durationSec", t.durationSec)
                .put("thumbUrl", t.thumbUrl ?: JSONObject.NULL).put("viewCount", t.viewCount))
            sessionPrefs.edit()
                .putString("queue", arr.toString()).putInt("index", s.index)
                .putLong("positionMs", s.positionMs).putBoolean("radio", s.radio)
                .putString("origin", s.origin).putString("radioSeed", radioSeedId)
                .putString("radioContinuation", radioContinuation).putBoolean("shuffle", s.shuffle)
                .apply()
        }
    }

    /** Rebuild the last saved queue, paused (no autoplay). */
    fun restoreSession() {
        // Restoring never replaces a queue that is already loaded.
        if (state.value.current != null) return
        runCatching {
            val raw = sessionPrefs.getString("queue", null) ?: return
            val arr = JSONArray(raw)
            val tracks = (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // Entries without an id are dropped. If none remain, nothing is restored.
                val id = o.optString("id").ifBlank { return@mapNotNull null }
                // Through the artwork floor, like every other queue.
                Track(id = id, title = o.optString("title"), artist = o.optString("artist"),
                    artistUrl = o.optString("artistUrl").takeIf { it.isNotBlank() && !o.isNull("artistUrl") }, durationSec = o.optLong("durationSec"),
                    thumbUrl = o.optString("thumbUrl").takeIf { it.isNotBlank() && !o.isNull("thumbUrl") }, viewCount = o.optLong("viewCount", -1L)).withArtworkFloor()
            }
            if (tracks.isEmpty()) return
            // The saved index is clamped to the rebuilt queue, which may be shorter if entries
            // were dropped.
            val index = sessionPrefs.getInt("index", 0).coerceIn(0, tracks.lastIndex)
            val wasRadio = sessionPrefs.getBoolean("radio", false)
            if (wasRadio) {
                radioSeedId = sessionPrefs.getString("radioSeed", null)
                radioContinuation = sessionPrefs.getString("radioContinuation", null)
            }
            // Nothing is loaded here. The position is applied when the first load of that track
            // prepares.
            pendingSeekMs = sessionPrefs.getLong("positionMs", 0L)
            pendingSeekId = tracks[index].id
            val shuffle = sessionPrefs.getBoolean("shuffle", false)
            val origin = sessionPrefs.getString("origin", null)?.takeIf { it.isNotBlank() }
                ?: "Your last session"
            state.value = state.value.copy(queue = tracks, index = index,
                positionMs = pendingSeekMs, shuffle = shuffle, radio = wasRadio, origin = origin)
            // The first load after a restore counts as a changeover, so it gets the crossfade-in.
            hadPreviousTrack = true
        }
    }

    private fun clearSession() {
        runCatching { sessionPrefs.edit().clear().apply() }
    }

    /** Re-apply current settings to the live audio session (called when EQ settings change). */
    fun refreshEffects() {
        AudioEffects.apply(player.audioSessionId, settings.settings.value)
    }

    // --- Metered-network / data-saver awareness ---------------------------

    private fun isMetered(): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        return cm.isActiveNetworkMetered
    }

    private fun isOnWifi(): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
               caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    /** The quality tier in effect: per-network override (Wi-Fi / cellular) falling back to global. */
    fun effectiveQuality(): AudioQuality {
        val s = settings.settings.value
        return when {
            // Wi-Fi or Ethernet is checked first, so a metered Wi-Fi network uses the Wi-Fi
            // override.
            isOnWifi() -> s.wifiQuality ?: s.audioQuality
            isMetered() -> s.mobileQuality ?: s.audioQuality
            else -> s.audioQuality
        }
    }

    // --- Playback speed ----------------------------------------------------

    fun setSpeed(speed: Float) {
        // Speed is clamped to 0.5–2.0, and the same clamped value goes to state.
        player.setPlaybackSpeed(speed.coerceIn(0.5f, 2.0f))
        state.value = state.value.copy(speed = speed.coerceIn(0.5f, 2.0f))
    }

    // --- System EQ hand-off ------------------------------------------------

    /** The system Equalizer control panel for THIS app's session — for users who want their own
     *  OS-level EQ rather than the built-in one. */
    fun systemEqIntent(): Intent =
        Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL).apply {
            putExtra(AudioEffect.EXTRA_PACKAGE_NAME, context.packageName)
            putExtra(AudioEffect.EXTRA_AUDIO_SESSION, player.audioSessionId)
            putExtra(AudioEffect.EXTRA_CONTENT_TYPE, AudioEffect.CONTENT_TYPE_MUSIC)
        }

    fun togglePlayPause() {
        if (player.isPlaying) player.pause()
        else state.value.current?.let {
            ensureService()
            // An idle or ended player has nothing to resume, so the track is resolved again from a
            // fresh ladder.
            if (player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) {
                resetAttempts(); loadCurrent()
            } else player.play()
        }
    }

    /** Resume the current track. Unlike [togglePlayPause] this never pauses. */
    fun resume() {
        state.value.current ?: return
        ensureService()
        if (player.playbackState == Player.STATE_IDLE || player.playbackState == Player.STATE_ENDED) {
            resetAttempts(); loadCurrent()
        } else {
            player.play()
        }
    }

    /**
     * Pausing cancels any fade-out in progress and restores full volume, so resuming isn't silent.
     */
    fun pause() { fadeJob?.cancel(); fadingOutFor = null; player.volume = 1f; player.pause(); saveSession() }

    /** Advance to the next queued track that isn't disliked, wrapping around when the skip is
     *  manual or repeat-all is on; if no other track qualifies, restart the current one. */
    fun next(manual: Boolean): Boolean {
        val s = state.value
        if (s.queue.isEmpty()) return false
        val disliked = settings.settings.value.dislikedIds
        // Shuffle needs two or more tracks. With one track the sequential path below runs.
        if (s.shuffle && s.queue.size > 1) {
            // Pick a random queued track other than the current one that isn't disliked.
            val eligible = s.queue.indices.filter { it != s.index && s.queue[it].id !in disliked }
            val target = if (eligible.isNotEmpty()) eligible.random() else {
                var t = s.index
                // If every other track is disliked, any other index is taken anyway. The queue has
                // at least two entries here, so the loop ends.
                while (t == s.index) t = s.queue.indices.random()
                t
            }
            state.value = s.copy(index = target, message = null)
            resetAttempts(); loadCurrent(); return true
        }
        var target: Int? = null
        for (i in s.index + 1..s.queue.lastIndex) {
            if (s.queue[i].id !in disliked) { target = i; break }
        }
        if (target == null && (manual || s.repeat == RepeatMode.ALL)) {
            // The wrap scans from the start and stops before the current index. The current track
            // is handled below.
            for (i in 0..s.queue.lastIndex) {
                if (i == s.index) break
                if (s.queue[i].id !in disliked) { target = i; break }
            }
        }
        // Example: queue of 3, index 0, both later tracks disliked gives false, because later
        // tracks exist. Otherwise the current track replays on a manual skip or with repeat-all,
        // and an automatic advance without repeat-all returns false.
        if (target == null) {
            // No other non-disliked track — replay the current one if allowed, else stop.
            if (s.index + 1 <= s.queue.lastIndex || (!manual && s.repeat != RepeatMode.ALL)) return false
            target = s.index
        }
        state.value = s.copy(index = target, message = null)
        resetAttempts(); loadCurrent(); return true
    }

    fun previous() {
        val s = state.value
        if (s.queue.isEmpty()) return
        // Past 10 s, previous restarts the current track. Otherwise it steps back, wrapping from
        // the first track to the last.
        if (player.currentPosition > 10_000) { player.seekTo(0); return }
        val target = if (s.index - 1 >= 0) s.index - 1 else s.queue.lastIndex
        state.value = s.copy(index = target, message = null)
        resetAttempts(); loadCurrent()
    }

    fun jumpTo(index: Int) {
        val s = state.value
        if (index in s.queue.indices) {
            state.value = s.copy(index = index, message = null)
            resetAttempts(); loadCurrent()
        }
    }

    /** Remove a track from the queue. Removing the current (playing) track loads the track that
     *  slides into its slot — or stops cleanly if the queue is now empty. */
    fun removeAt(index: Int) {
        val s = state.value
        if (index !in s.queue.indices) return
        val newQueue = s.queue.toMutableList().apply { removeAt(index) }
        when {
            newQueue.isEmpty() -> stopAndClear()                         // queue exhausted → stop + hide player
            index < s.index -> state.value = s.copy(queue = newQueue, index = s.index - 1) // current track shifts left
            index == s.index -> {                                        // removed what's playing → next track slides in
                val target = index.coerceAtMost(newQueue.lastIndex)
                state.value = s.copy(queue = newQueue, index = target, message = null)
                resetAttempts(); loadCurrent()
            }
            else -> state.value = s.copy(queue = newQueue)               // later track → current index unchanged
        }
    }

    /** Put a track to play NEXT (right after the current one) instead of at the end. */
    fun enqueueNext(track: Track) {
        val s = state.value
        if (s.queue.isEmpty()) { play(track); return }
        // The new track goes straight after the current index, so the current index stays valid.
        val q = s.queue.toMutableList().apply { add(s.index + 1, track) }
        state.value = s.copy(queue = q)
    }

    /** Append a track to the END of the queue. */
    fun addToQueue(track: Track) {
        val s = state.value
        if (s.queue.isEmpty()) { play(track); return }
        state.value = s.copy(queue = s.queue + track)
    }

    fun seekTo(ms: Long) {
        player.seekTo(ms)
        val dur = state.value.durationMs
        state.value = state.value.copy(positionMs = if (dur > 0) ms.coerceIn(0, dur) else ms.coerceAtLeast(0))
    }

    fun setShuffle(on: Boolean) { state.value = state.value.copy(shuffle = on) }

    fun cycleRepeat() {
        val next = when (state.value.repeat) {
            RepeatMode.OFF -> RepeatMode.ALL
            RepeatMode.ALL -> RepeatMode.ONE
            RepeatMode.ONE -> RepeatMode.OFF
        }
        state.value = state.value.copy(repeat = next)
        // Only repeat-one is handed to ExoPlayer. Repeat-all stays OFF in the player because
        // next() wraps the queue when a track ends.
        player.repeatMode = if (next == RepeatMode.ONE) Player.REPEAT_MODE_ONE else Player.REPEAT_MODE_OFF
    }

    private fun onTrackEnded() {
        val s = state.value
        // With repeat-one the player loops on its own and this is not reached through a queue
        // advance.
        if (s.repeat == RepeatMode.ONE) return // ExoPlayer repeats internally
        // "End of song" sleep timer: stop cleanly, nothing to skip into.
        if (s.sleepAtTrackEnd) {
            state.value = s.copy(playing = false, positionMs = 0L, sleepAtTrackEnd = false)
            player.seekTo(0); player.pause(); player.volume = 1f
            onPlaybackStopped()
            return
        }
        if (s.radio) maybeRefillRadio()
        // `&&` binds tighter than `||`, so this reads (at the last index, no repeat-all and no
        // shuffle) OR next() found nothing. At the end of the queue next() is never called, so an
        // automatic wrap cannot happen there.
        if (s.index >= s.queue.lastIndex && s.repeat != RepeatMode.ALL && !s.shuffle ||
            !next(manual = false)) {
            // End of queue.
            state.value = s.copy(playing = false, positionMs = 0L)
            player.seekTo(0)
            player.pause()
            onPlaybackStopped()
        }
    }

    fun stopAndClear() {
        endRadio()
        cancelSleepTimer()
        fadeJob?.cancel()
        resolveJob?.cancel(); boundaryJob?.cancel(); boundaryJob = null; preparedFallback = null
        player.stop(); player.clearMediaItems(); player.volume = 1f
        hadPreviousTrack = false
        state.value = PlaybackState()
        // The saved session is cleared as well.
        clearSession()   // an explicitly-cleared queue shouldn't come back on next launch
        onPlaybackStopped()
    }

    /** Dismiss a surfaced playback error/toast. */
    fun clearError() { state.value = state.value.copy(message = null) }

    // --- Boundary check -------------------

    /** A fallback resolve parked for the current track's next retry. */
    private data class PreparedFallback(val trackId: String, val resolved: ResolvedAudio)

    private var boundaryJob: Job? = null

    /** Two seconds in, ask whether the serving stream still answers up to its end; if it
     *  doesn't, resolve the track from an untried client and park it for the next retry. */
    private fun startBoundaryCheck(cur: Track, resolved: ResolvedAudio, lowData: Boolean) {
        // Only one check runs at a time. It waits 2 s before asking.
        boundaryJob?.cancel()
        boundaryJob = scope.launch {
            delay(2000)
            // A check that throws counts as serving, so a probe error never triggers a fallback
            // resolve.
            val serves = runCatching {
                ForteEngine.boundaryServes(resolved.url, resolved.sizeBytes)
            }.getOrDefault(true)
            if (serves) return@launch
            // After each suspension the current track is checked again, so a fallback is never
            // parked for a track that has since changed.
            if (state.value.current?.id != cur.id) return@launch
            val fallback = runCatching {
                ForteEngine.resolve(cur.id, effectiveQuality(), lowData, attemptedClients.toSet(), true, true)
            }.getOrNull() ?: return@launch
            if (state.value.current?.id != cur.id) return@launch
            // A fallback from a client tried in the meantime is dropped. It is parked for the next
            // retry, not played now.
            if (fallback.clientId in attemptedClients) return@launch
            preparedFallback = PreparedFallback(cur.id, fallback)
        }
    }

}
