package com.lorleto.forte.playback

import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import com.lorleto.forte.data.ForteSettings

/**
 * Platform audio effects for the playback audio session.
 *
 * [apply] re-binds whenever the session id changes and applies the user's
 * settings; any failure from the platform effects is swallowed.
 */
object AudioEffects {
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var sessionId = -1

    /** The device's EQ preset names, or a fixed fallback list if the effect is unavailable. */
    fun presetNames(): List<String> {
        val fallback = listOf("Normal", "Pop", "Rock", "Jazz", "Classical")
        return runCatching {
            // Probe equalizer on session 0, used only to read preset names. The finally block
            // releases it even if reading a name throws.
            val eq = Equalizer(0, 0)
            try {
                (0 until eq.numberOfPresets).map { eq.getPresetName(it.toShort()) }
            } finally {
                eq.release()
            }
        }.getOrDefault(fallback)
    }

    @Synchronized
    fun apply(id: Int, settings: ForteSettings) {
        // Non-positive ids are ignored, and any effects already bound stay on their previous
        // session.
        if (id <= 0) return
        runCatching {
            // Also rebinds when an earlier construction failed and left the equalizer null.
            if (sessionId != id || equalizer == null) {
                release()
                sessionId = id
                equalizer = Equalizer(0, id)
                bassBoost = BassBoost(0, id)
            }
            val eq = equalizer ?: return@runCatching
            eq.enabled = settings.eqEnabled
            if (settings.eqEnabled) {
                // Clamps the stored index to the device presets, e.g. 7 with 5 presets becomes 4.
                // With no presets it becomes 0.
                val preset = settings.eqPreset.coerceIn(0, (eq.numberOfPresets - 1).coerceAtLeast(0))
                runCatching { eq.usePreset(preset.toShort()) }
            }
            val bb = bassBoost ?: return@runCatching
            // Bass boost is switched on only when EQ is on and the strength is above zero.
            bb.enabled = settings.eqEnabled && settings.bassBoost > 0
            if (settings.eqEnabled) {
                // Device strength range is 0–1000.
                runCatching { bb.setStrength(settings.bassBoost.coerceIn(0, 1000).toShort()) }
            }
        }
    }

    @Synchronized
    private fun release() {
        runCatching { equalizer?.release() }
        runCatching { bassBoost?.release() }
        equalizer = null
        bassBoost = null
        // -1 makes the next apply rebind whatever id it receives.
        sessionId = -1
    }
}
