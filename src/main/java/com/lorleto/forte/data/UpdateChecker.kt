/*
 * Fetches a JSON release manifest over HTTP and returns an UpdateInfo only when it names a build
 * newer than the installed one. Both the background check and the manual check call fetch and
 * store the check time in shared preferences. The background path reads that time to wait out a
 * 24-hour window, and it drops a version code passed to skip. Fetch throws on network failure,
 * which callers turn into null or Offline.
 */
package com.lorleto.forte.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Reads the latest-stable manifest with a plain HttpURLConnection.
 */
object UpdateChecker {
    const val STABLE_URL =
        "https://gitlab.com/example-dev/forte/-/raw/main/stable.json"
    private const val CHECK_INTERVAL_MS = 24L * 60 * 60 * 1000
    private const val PREFS = "forte_update"
    private const val KEY_SKIPPED = "skipped_code"
    private const val KEY_LAST_CHECK = "last_check_ms"

    sealed interface Result {
        data class Update(val info: UpdateInfo) : Result
        data object UpToDate : Result
        data object Offline : Result
    }

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /**
     * Falls back to 0 when the package lookup throws, so then any manifest code above 0 counts as
     * newer.
     */
    fun installedCode(context: Context): Int = runCatching {
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
    }.getOrDefault(0)

    /**
     * Background auto-check: skips entirely if one already ran within the
     * last 24h, and returns null silently (never a toast) on network
     * failure or if the user already skipped this exact version.
     */
    suspend fun check(context: Context): UpdateInfo? = withContext(Dispatchers.IO) {
        val p = prefs(context)
        val last = p.getLong(KEY_LAST_CHECK, 0L)
        // A stored 0 means no check has run yet. Example: a check 10 hours ago gives 36,000,000 <
        // 86,400,000, so no request is made.
        if (last > 0 && System.currentTimeMillis() - last < CHECK_INTERVAL_MS) return@withContext null
        // A thrown error and a null fetch both return here before the time is stored, so only a
        // found update starts the 24-hour window.
        val info = runCatching { fetch(context) }.getOrNull() ?: return@withContext null
        p.edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
        // The default 0 never matches, because fetch never returns a code at or below 0.
        if (info.code == p.getInt(KEY_SKIPPED, 0)) return@withContext null
        info
    }

    /** Manual "Check for updates now" tap: never skipped, never cached. */
    suspend fun checkNow(context: Context): Result = withContext(Dispatchers.IO) {
        runCatching {
            val info = fetch(context)
            // This also runs when fetch returned null, so an up-to-date result resets the
            // background window too.
            prefs(context).edit().putLong(KEY_LAST_CHECK, System.currentTimeMillis()).apply()
            if (info != null) Result.Update(info) else Result.UpToDate
        }.getOrElse { Result.Offline }
    }

    fun skip(context: Context, code: Int) {
        prefs(context).edit().putInt(KEY_SKIPPED, code).apply()
    }

    private fun fetch(context: Context): UpdateInfo? {
        val conn = URL(OutsideHosts.rewrite(STABLE_URL)).openConnection() as HttpURLConnection
        conn.connectTimeout = 15_000
        conn.readTimeout = 15_000
        conn.setRequestProperty("User-Agent", "Forte/${installedCode(context)}")
        try {
            // A non-200 status counts as no update, not as Offline.
            if (conn.responseCode != HttpURLConnection.HTTP_OK) return null
            // Ignore oversized manifests.
            val body = conn.inputStream.bufferedReader().use { it.readText() }
            if (body.length > 64 * 1024) return null
            val json = JSONObject(body)
            val code = json.optInt("code", 0)
            val version = json.optString("version").removePrefix("v")
            val apkUrl = json.optString("apkUrl")
            if (code <= 0 || version.isBlank() || apkUrl.isBlank()) return null
            // Example: installed 41 and manifest 42 gives an update, while manifest 41 gives null.
            if (code <= installedCode(context)) return null
            return UpdateInfo(version, code, json.optString("notes"), apkUrl)
        } finally {
            conn.disconnect()
        }
    }
}
