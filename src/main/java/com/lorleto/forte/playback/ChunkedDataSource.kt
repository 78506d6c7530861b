package com.lorleto.forte.playback

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.datasource.TransferListener
import com.lorleto.forte.data.ForteEngine
import java.io.IOException
import java.io.InterruptedIOException

/**
 * Reads a stream in fixed windows, issuing a fresh ranged request at each
 * boundary.
 *
 * Only URLs carrying a `clen` query are split; any other URL is read straight
 * through a single delegate. Every request gets the headers from
 * [ForteEngine.MediaDress], and HTTP refusals are reported through [onRefused].
 */
class ChunkedDataSource(
    private val upstream: DataSource.Factory,
    private val onRefused: (url: String, httpStatus: Int) -> Unit = ForteEngine::onPlaybackRefused,
) : DataSource {
    private var delegate: DataSource? = null
    private var baseSpec: DataSpec? = null
    private var position = 0L
    private var bytesRemaining = 0L
    private var rangeBytes = Long.MAX_VALUE
    private var chunkRemaining = 0L
    private var chunkOpen = false
    /** True when the URL carried no `clen`; reads are not split. */
    private var passthrough = false
    /** Carried onto every window's delegate. */
    private var pendingListener: TransferListener? = null

    override fun addTransferListener(transferListener: TransferListener) {
        // Only the latest listener is kept. It is attached to delegates created from now on, not
        // to one already open.
        pendingListener = transferListener
    }

    private fun newDelegate(): DataSource =
        upstream.createDataSource().also { source ->
            pendingListener?.let(source::addTransferListener)
        }

    override fun open(dataSpec: DataSpec): Long {
        baseSpec = dataSpec
        position = dataSpec.position

        // A missing or non-numeric clen means passthrough.
        val clen = dataSpec.uri.getQueryParameter("clen")?.toLongOrNull()
        if (clen == null) {
            passthrough = true
            val source = newDelegate().also { delegate = it }
            chunkOpen = true
            return source.open(dataSpec.withHeaders())
        }
        passthrough = false

        // Read up to the end of the file or of the requested length, whichever
        // comes first.
        val hardEnd = if (dataSpec.length == C.LENGTH_UNSET.toLong()) {
            clen
        } else {
            // E.g. clen 1000, position 200, length 500 gives an end of 700 and 500 bytes
            // remaining. A position past clen gives 0, and no request is made.
            minOf(clen, position + dataSpec.length)
        }
        bytesRemaining = (hardEnd - position).coerceAtLeast(0L)

        // Size of each ranged request for this URL.
        rangeBytes = ForteEngine.MediaDress.rangeBytesFor(dataSpec.uri.toString())

        if (bytesRemaining > 0) openChunk()
        return bytesRemaining
    }

    /** Applies the shared [ForteEngine.MediaDress] request headers for this URL. */
    private fun DataSpec.withHeaders(): DataSpec {
        val headers = ForteEngine.MediaDress.headersFor(uri.toString())
        return buildUpon().setHttpRequestHeaders(headers).build()
    }

    private fun openChunk() {
        // E.g. 2500 bytes with rangeBytes 1000 are requested as windows of 1000, 1000 and 500.
        val window = minOf(rangeBytes, bytesRemaining)
        val spec = requireNotNull(baseSpec)
            .buildUpon()
            .setPosition(position)
            .setLength(window)
            .build()
        val source = newDelegate()
        try {
            source.open(spec.withHeaders())
        } catch (e: Exception) {
            // Interruptions are rethrown without a report, so cancellation is never passed to
            // onRefused.
            if (e !is InterruptedIOException) report(spec, e)
            // A source whose open threw still needs its close to release what the open began.
            runCatching { source.close() }
            throw e
        }
        // Stored only after open succeeds, so a delegate that failed to open is never read here.
        delegate = source
        chunkRemaining = window
        chunkOpen = true
    }

    /** Reports HTTP response-code refusals only; other failures are not passed on. */
    private fun report(spec: DataSpec, e: Exception) {
        if (e is HttpDataSource.InvalidResponseCodeException) {
            onRefused(spec.uri.toString(), e.responseCode)
        }
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (passthrough) {
            return delegate?.read(buffer, offset, length) ?: C.RESULT_END_OF_INPUT
        }
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT

        // Counted per call. An ordinary window boundary uses one reopen, so more than 8 means
        // windows keep coming back empty.
        var shortReads = 0
        while (true) {
            if (!chunkOpen || chunkRemaining == 0L) {
                // Reopen at the current position once the window is spent; give
                // up after repeated early ends within one read.
                if (++shortReads > 8) {
                    throw IOException("Stream kept ending early at $position")
                }
                closeChunk()
                if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT
                openChunk()
            }
            // Never asks the delegate for more than is left in its window.
            val wanted = minOf(length.toLong(), chunkRemaining).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()
            val read = delegate?.read(buffer, offset, wanted) ?: C.RESULT_END_OF_INPUT
            if (read == C.RESULT_END_OF_INPUT) {
                // The window ended before its requested length: treat it as spent
                // and re-request from where the bytes stopped.
                chunkRemaining = 0
                // Nothing is counted, so the next window starts exactly where the bytes stopped.
                continue
            }
            position += read
            bytesRemaining -= read
            chunkRemaining -= read
            return read
        }
    }

    private fun closeChunk() {
        if (chunkOpen) {
            // Close failures are dropped so a broken connection cannot block the next window.
            runCatching { delegate?.close() }
            delegate = null
            chunkOpen = false
        }
    }

    class Factory(
        private val upstream: DataSource.Factory,
        private val onRefused: (url: String, httpStatus: Int) -> Unit =
            ForteEngine::onPlaybackRefused,
    ) : DataSource.Factory {
        override fun createDataSource(): DataSource =
            ChunkedDataSource(upstream, onRefused)
    }

    // Both read from whichever connection is open, falling back to the base
    // spec's URI and to no headers.
    override fun getUri(): Uri? = delegate?.uri ?: baseSpec?.uri

    override fun getResponseHeaders(): Map<String, List<String>> =
        delegate?.responseHeaders ?: emptyMap()

    override fun close() {
        closeChunk()
        // Position and byte counters are left as they are. The next open resets them.
        passthrough = false
        baseSpec = null
    }
}
