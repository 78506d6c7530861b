package com.lorleto.forte.data

import android.content.Context
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Anonymous launch ping: a random install UUID plus the app version. The UUID is generated
 * on this device and kept in shared preferences; nothing identifying the person is sent.
 */
object AppStats {
    private const val ENDPOINT = "https://stats.example/app-ping"
    const val FLAVOR = "forte"
    private const val PREFS = "forte_stats"
    private const val KEY_UUID = "install_uuid"
    private const val KEY_COUNTED = "install_counted"

    private fun prefs(context: Context) =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun uuid(context: Context): String {
        val prefs = prefs(context)
        // Generated on first use and stored, so every later ping reuses the same id.
        return prefs.getString(KEY_UUID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_UUID, it).apply()
        }
    }

    private fun ping(context: Context, kind: String): Boolean {
        return try {
            val params = "uuid=" + URLEncoder.encode(uuid(context), "UTF-8") +
                "&ver=" + URLEncoder.encode("1.0.23", "UTF-8") +
                "&flavor=" + FLAVOR +
                "&kind=" + kind
            val connection = (URL(OutsideHosts.rewrite("$ENDPOINT?$params")).openConnection() as HttpURLConnection).apply {
                connectTimeout = 8000
                readTimeout = 8000
            }
            // Reading the body makes the request actually go out, and the content is discarded.
            // Any exception, including an error status, makes ping return false.
            try { connection.inputStream.bufferedReader().use { it.readText() } } finally { connection.disconnect() }
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Call once per app launch. Sends the install ping until it has landed once, then a
     * session ping; returns whether the session ping got through.
     */
    suspend fun trackLaunch(context: Context): Boolean =
        withContext(Dispatchers.IO) {
            val appContext = context.applicationContext
            val prefs = prefs(appContext)
            // The flag is set only after an install ping succeeds, so a failed one is retried on
            // the next launch. Once set, the short-circuit skips the install ping entirely.
            if (!prefs.getBoolean(KEY_COUNTED, false) && ping(appContext, "install")) {
                prefs.edit().putBoolean(KEY_COUNTED, true).apply()
            }
            ping(appContext, "session")
        }
}
