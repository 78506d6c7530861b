/*
 * Downloads track audio into app-private storage and publishes per-track progress for observers.
 * start() skips a download that is already running, applies the Wi-Fi-only setting, then on an IO
 * coroutine resolves the stream through ForteEngine, writes it with saveResponse to
 * downloads/<id>.audio and records the file in Library. Progress and active tracks are immutable
 * maps in StateFlows, replaced atomically with update. In-flight calls sit in a map guarded by
 * synchronized, so cancel() can abort a stream running on another thread; cancel() also clears the
 * state entry, which the coroutine checks after registering its call.
 */
package com.lorleto.forte.data

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Offline caching.
 *
 * Downloads are tracked by `videoId`; a Wi-Fi-only setting defers work while not on Wi-Fi or Ethernet.
 */
class DownloadManager(
    private val context: Context,
    private val library: Library,
    private val settings: SettingsStore,
) {
    /**
     * A state with done false and no error counts as running in start(); error states have a null
     * fraction.
     */
    data class Progress(val fraction: Float? = null, val error: String? = null, val done: Boolean = false)

    private val _states = MutableStateFlow<Map<String, Progress>>(emptyMap())
    val states: StateFlow<Map<String, Progress>> = _states
    private val _activeTracks = MutableStateFlow<Map<String, Track>>(emptyMap())
    val activeTracks: StateFlow<Map<String, Track>> = _activeTracks
    /**
     * SupervisorJob keeps one failing download coroutine from cancelling the others that share
     * this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // In-flight OkHttp calls keyed by videoId, so cancel() can actually kill the stream.
    private val calls = HashMap<String, Call>()
    private val http = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(120, TimeUnit.SECONDS)
        .build()

    /**
     * Creates the folder on every call if it is missing; the result of mkdirs is ignored when the
     * folder already exists.
     */
    private fun dir(): File = File(context.filesDir, "downloads").apply { mkdirs() }

    private fun onWifi(): Boolean {
        val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
        val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
               caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }

    fun start(track: Track) {
        // Skip when a download for this id is already running without error.
        val cur = _states.value[track.id]
        // A finished or failed entry (including "Waiting for Wi-Fi") falls through, so start()
        // retries or downloads again.
        if (cur != null && !cur.done && cur.error == null) return

        // Wi-Fi-only gate.
        if (settings.settings.value.wifiOnlyDownloads && !onWifi()) {
            setState(track.id, Progress(error = "Waiting for Wi-Fi"))
            return
        }

        setState(track.id, Progress(fraction = 0f))
        _activeTracks.update { it + (track.id to track) }
        scope.launch {
            val target = File(dir(), "${track.id}.audio")
            var call: Call? = null
            try {
                // The audio stream as the player resolves it, at the download quality (track.url is the page).
                val audio = ForteEngine.resolve(track.id, settings.settings.value.downloadQuality, false, fresh = true)
                val url = audio.url
                call = http.newCall(Request.Builder().url(url).headers(ForteEngine.MediaDress.headersFor(url).toHeaders()).build())
                synchronized(calls) { calls[track.id] = call }
                // A cancel() while the stream was being resolved found no call to stop.
                if (track.id !in _states.value) call.cancel()
                saveResponse(call, target) { setState(track.id, Progress(fraction = it)) }
                library.markDownloaded(track, target.absolutePath, audio.bitrateKbps)
                setState(track.id, Progress(fraction = 1f, done = true))
            } catch (e: Exception) {
                target.delete()
                // Tells a user cancel, which leaves no entry, apart from a real failure, which
                // stays visible as an error state.
                if (call?.isCanceled() == true) clearState(track.id)
                else setState(track.id, Progress(error = e.message ?: "Download failed"))
            } finally {
                // Runs on success, failure and cancel alike, so no stale call or active track is
                // left behind.
                synchronized(calls) { calls.remove(track.id) }
                _activeTracks.update { it - track.id }
            }
        }
    }

    fun cancel(videoId: String) {
        synchronized(calls) { calls[videoId]?.cancel() }
        clearState(videoId)
    }

    private fun setState(id: String, p: Progress) {
        _states.update { it + (id to p) }
    }

    private fun clearState(id: String) {
        // Removing the entry lets start() run again for this id and marks a cancel for a coroutine
        // that is still resolving.
        _states.update { it - id }
    }
}

/** Runs [call] and writes its body to [target]; throws on an HTTP error. */
internal fun saveResponse(call: Call, target: File, onProgress: (Float) -> Unit) {
    call.execute().use { response ->
        if (!response.isSuccessful) error("HTTP ${response.code}")
        val body = response.body ?: error("Empty response")
        val total = body.contentLength()
        body.byteStream().use { input ->
            target.outputStream().use { output ->
                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                var read = 0L
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    output.write(buffer, 0, n)
                    read += n
                    // contentLength is -1 when the length is unknown, so no progress is sent. For
                    // example, 512 of 2048 bytes gives 0.25.
                    if (total > 0) onProgress(read.toFloat() / total)
                }
            }
        }
    }
}
