/*
 * Keeps user preferences in one private SharedPreferences file and republishes a typed snapshot
 * after each settings change. Each setter for a ForteSettings field writes and applies an edit,
 * then calls push, which rereads every key into a new snapshot on settings. Account details, mood
 * artwork and recent searches share the file but are read on demand and never pushed into the
 * flow.
 */
package com.lorleto.forte.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

/** Persists user settings in SharedPreferences, exposed as a StateFlow snapshot. */
class SettingsStore(context: Context) {
    /**
     * This must stay above _settings, because the initializer on the next line calls read(), which
     * needs prefs already assigned.
     */
    private val prefs = context.getSharedPreferences("forte_settings", Context.MODE_PRIVATE)
    /**
     * It is seeded with a full read, so settings holds the stored values before any setter runs.
     */
    private val _settings = MutableStateFlow(read())
    val settings: StateFlow<ForteSettings> = _settings

    /**
     * A missing key takes the default given here. An unknown stored quality name makes valueOf
     * throw, and runCatching turns that into AUTO, HIGH, or null for the Wi-Fi and mobile
     * qualities. Blank entries are dropped from disliked ids, so the empty default yields an empty
     * set.
     */
    private fun read() = ForteSettings(
        audioQuality = runCatching { AudioQuality.valueOf(prefs.getString("audioQuality", AudioQuality.AUTO.name)!!) }
            .getOrDefault(AudioQuality.AUTO),
        wifiQuality = prefs.getString("wifiQuality", null)
            ?.let { runCatching { AudioQuality.valueOf(it) }.getOrNull() },
        mobileQuality = prefs.getString("mobileQuality", null)
            ?.let { runCatching { AudioQuality.valueOf(it) }.getOrNull() },
        skipSilence = prefs.getBoolean("skipSilence", false),
        streamInfoLine = prefs.getBoolean("streamInfoLine", true),
        queueHistory = prefs.getBoolean("queueHistory", true),
        hideStatusInPlayer = prefs.getBoolean("hideStatusInPlayer", false),
        fullScreenCover = prefs.getBoolean("fullScreenCover", false),
        hideSongStatus = prefs.getBoolean("hideSongStatus", false),
        dislikedIds = prefs.getString("dislikedIds", "")!!.split("\n").filter { it.isNotBlank() }.toSet(),
        reduceAnimation = prefs.getBoolean("reduceAnimation", false),
        highRefreshRate = prefs.getBoolean("highRefreshRate", false),
        downloadQuality = runCatching { AudioQuality.valueOf(prefs.getString("downloadQuality", AudioQuality.HIGH.name)!!) }
            .getOrDefault(AudioQuality.HIGH),
        dataSaver = prefs.getBoolean("dataSaver", false),
        backgroundPlay = prefs.getBoolean("backgroundPlay", true),
        wifiOnlyDownloads = prefs.getBoolean("wifiOnlyDownloads", false),
        glassEffects = prefs.getBoolean("glassEffects", true),
        crashReports = prefs.getBoolean("crashReports", true),
        regionGl = prefs.getString("regionGl", "")!!,
        regionChosen = prefs.getBoolean("regionChosen", false),
        crossfadeSec = prefs.getInt("crossfadeSec", 0),
        eqEnabled = prefs.getBoolean("eqEnabled", false),
        eqPreset = prefs.getInt("eqPreset", 0),
        bassBoost = prefs.getInt("bassBoost", 0),
    )

    /**
     * This rereads every key rather than patching one field. apply() updates the in-memory
     * preferences at once, so the reread sees the value just written.
     */
    private fun push() { _settings.value = read() }

    /**
     * Each setter returns Unit, and also runs push only after the edit is applied.
     */
    fun setAudioQuality(q: AudioQuality) = prefs.edit().putString("audioQuality", q.name).apply().also { push() }
    fun setWifiQuality(q: AudioQuality) = prefs.edit().putString("wifiQuality", q.name).apply().also { push() }
    fun setMobileQuality(q: AudioQuality) = prefs.edit().putString("mobileQuality", q.name).apply().also { push() }
    fun setSkipSilence(on: Boolean) = prefs.edit().putBoolean("skipSilence", on).apply().also { push() }
    fun setStreamInfoLine(on: Boolean) = prefs.edit().putBoolean("streamInfoLine", on).apply().also { push() }
    fun setQueueHistory(on: Boolean) = prefs.edit().putBoolean("queueHistory", on).apply().also { push() }
    fun setHideStatusInPlayer(on: Boolean) = prefs.edit().putBoolean("hideStatusInPlayer", on).apply().also { push() }
    fun setFullScreenCover(on: Boolean) = prefs.edit().putBoolean("fullScreenCover", on).apply().also { push() }
    fun setHideSongStatus(on: Boolean) = prefs.edit().putBoolean("hideSongStatus", on).apply().also { push() }
    /** Ids of songs the user disliked, stored newline-separated. */
    fun setDislikedIds(ids: Set<String>) =
        prefs.edit().putString("dislikedIds", ids.joinToString("\n")).apply().also { push() }
    fun setReduceAnimation(on: Boolean) = prefs.edit().putBoolean("reduceAnimation", on).apply().also { push() }
    fun setHighRefreshRate(on: Boolean) = prefs.edit().putBoolean("highRefreshRate", on).apply().also { push() }
    fun setDownloadQuality(q: AudioQuality) = prefs.edit().putString("downloadQuality", q.name).apply().also { push() }
    fun setDataSaver(on: Boolean) = prefs.edit().putBoolean("dataSaver", on).apply().also { push() }
    fun setBackgroundPlay(on: Boolean) = prefs.edit().putBoolean("backgroundPlay", on).apply().also { push() }
    fun setWifiOnlyDownloads(on: Boolean) = prefs.edit().putBoolean("wifiOnlyDownloads", on).apply().also { push() }
    fun setGlassEffects(on: Boolean) = prefs.edit().putBoolean("glassEffects", on).apply().also { push() }
    fun setCrashReports(on: Boolean) = prefs.edit().putBoolean("crashReports", on).apply().also { push() }
    /** The chosen region, or the device default when none is stored; setting it also updates [RegionState]. */
    fun region(): Region =
        if (settings.value.regionGl.isBlank()) Regions.deviceDefault() else Regions.byGl(settings.value.regionGl)

    /**
     * RegionState is assigned before the store changes. regionChosen is written alongside regionGl
     * to mark an explicit choice, while a blank regionGl still maps to the device default in
     * region().
     */
    fun setRegion(region: Region) {
        RegionState.current = region
        prefs.edit().putString("regionGl", region.gl).putBoolean("regionChosen", true).apply()
        push()
    }

    fun setCrossfadeSec(sec: Int) = prefs.edit().putInt("crossfadeSec", sec).apply().also { push() }
    /**
     * All three equalizer values share one editor and one apply, so a single push publishes them
     * together.
     */
    fun setEq(enabled: Boolean, preset: Int, bassBoost: Int) = prefs.edit()
        .putBoolean("eqEnabled", enabled).putInt("eqPreset", preset).putInt("bassBoost", bassBoost)
        .apply().also { push() }

    /** Signed-in account details. */
    fun accountName(): String? = prefs.getString("accountName", null)
    fun accountHandle(): String? = prefs.getString("accountHandle", null)
    fun accountAvatar(): String? = prefs.getString("accountAvatar", null)
    /**
     * A null argument stores null, which SharedPreferences treats as removing that key, so all
     * three fields are replaced.
     */
    fun setAccount(name: String?, handle: String?, avatarUrl: String? = null) =
        prefs.edit().putString("accountName", name).putString("accountHandle", handle)
            .putString("accountAvatar", avatarUrl).apply()

    /** Merge account fields without clearing ones not provided. */
    fun mergeAccount(name: String?, handle: String?, avatarUrl: String?) =
        prefs.edit().apply {
            // Null arguments are skipped, which keeps the earlier values, so this method cannot
            // clear a field.
            if (name != null) putString("accountName", name)
            if (handle != null) putString("accountHandle", handle)
            if (avatarUrl != null) putString("accountAvatar", avatarUrl)
        }.apply()

    // Mood header artwork by key, persisted as JSON across launches.
    fun moodArt(): Map<String, String> {
        // Malformed stored JSON makes the whole map fall back to empty instead of throwing.
        val raw = prefs.getString("moodArt", null) ?: return emptyMap()
        return runCatching {
            val o = JSONObject(raw)
            o.keys().asSequence().associateWith { o.getString(it) }
        }.getOrDefault(emptyMap())
    }
    fun putMoodArt(key: String, url: String) {
        // An existing key gets its URL replaced, and the whole map is rewritten as one JSON
        // object.
        val next = moodArt() + (key to url)
        val o = JSONObject(); next.forEach { (k, v) -> o.put(k, v) }
        prefs.edit().putString("moodArt", o.toString()).apply()
    }

    fun clearAccount() = prefs.edit().remove("accountName").remove("accountHandle").remove("accountAvatar").apply()

    /** Recent searches, most-recent-first. */
    fun recents(): List<String> =
        prefs.getString("recents", "")!!.split("\n").filter { it.isNotBlank() }

    /**
     * The query is trimmed, blank queries are ignored, any case-insensitive duplicate is removed,
     * the query goes to the front, and at most eight are kept. For example, stored ["Jazz",
     * "rock"] plus " Rock " becomes ["Rock", "Jazz"].
     */
    fun addRecent(query: String) {
        val q = query.trim(); if (q.isEmpty()) return
        val updated = (listOf(q) + recents().filterNot { it.equals(q, ignoreCase = true) }).take(8)
        prefs.edit().putString("recents", updated.joinToString("\n")).apply()
    }

    /**
     * Matching ignores case but does not trim, so " Jazz" would not remove "Jazz".
     */
    fun removeRecent(query: String) {
        val updated = recents().filterNot { it.equals(query, ignoreCase = true) }
        prefs.edit().putString("recents", updated.joinToString("\n")).apply()
    }

    /**
     * With the key gone, recents() falls back to the empty default and returns an empty list.
     */
    fun clearRecents() = prefs.edit().remove("recents").apply()
}
