/*
 * Builds the playback rows that control the player and its sound. Speed and output are read from
 * the player's state flow and changed through the player. The equalizer switch, preset and bass
 * boost are read from settings and written back together through setEq. Each row only opens its
 * picker. The pickers, which draw nothing while closed, make the actual change.
 */
package com.lorleto.forte.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material.icons.filled.Speaker
import androidx.compose.material.icons.filled.Speed
import androidx.compose.material.icons.filled.SurroundSound
import androidx.compose.material.icons.filled.Tune
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.ForteSettings
import com.lorleto.forte.playback.AudioEffects
import com.lorleto.forte.playback.AudioOutput

/**
 * Playback page rows that set the player itself: its speed, its audio output, and the built-in
 * equalizer and bass boost that [AudioEffects] applies to its session.
 */
@Composable
internal fun PlayerSoundRows(app: ForteApp, settings: State<ForteSettings>) {
    val playState = app.player.state.collectAsState()
    val pickingSpeed = remember { mutableStateOf(false) }
    val pickingOutput = remember { mutableStateOf(false) }
    val pickingPreset = remember { mutableStateOf(false) }
    val pickingBass = remember { mutableStateOf(false) }
    // The preset names are fetched once and kept for as long as these rows stay composed.
    val presets = remember { AudioEffects.presetNames() }
    val s = settings.value

    // The label is the player's current speed followed by "x", for example "1.25x".
    SettingsRow(Icons.Filled.Speed, "Playback speed", "How fast songs play", "${playState.value.speed}x") { pickingSpeed.value = true }
    SettingsRow(Icons.Filled.Speaker, "Audio output", "Where songs are heard", playState.value.outputName ?: "Default") {
        pickingOutput.value = true
    }
    SettingsSwitchRow(Icons.Filled.Equalizer, "Equalizer", "Shape the sound with a preset and bass boost", s.eqEnabled) {
        // The switch changes only the on/off flag. The stored preset and bass strength are kept.
        app.settings.setEq(it, s.eqPreset, s.bassBoost)
    }
    if (s.eqEnabled) {
        // A device may list no presets.
        if (presets.isNotEmpty()) {
            // getOrNull shows no value when the stored index is past the end of the list.
            SettingsRow(Icons.Filled.Tune, "Equalizer preset", "The equalizer's sound", presets.getOrNull(s.eqPreset)) { pickingPreset.value = true }
        }
        SettingsRow(Icons.Filled.SurroundSound, "Bass boost", "Strength of the low end", bassLabel(s.bassBoost)) { pickingBass.value = true }
    }

    // setSpeed takes 0.5x to 2x.
    ChoicePicker(pickingSpeed, "Playback speed", listOf(0.5f, 0.75f, 1f, 1.25f, 1.5f, 2f), playState.value.speed, { "${it}x" }) {
        app.player.setSpeed(it)
    }
    if (pickingOutput.value) {
        // The default route first, then the outputs the device has now.
        val outputs = listOf<AudioOutput?>(null) + app.player.audioOutputs()
        // The current output is found by name. When outputName is null, the null entry matches, so
        // Default is marked. Choosing Default clears the chosen output, and choosing any other
        // entry selects it by id.
        ChoicePicker(pickingOutput, "Audio output", outputs, outputs.firstOrNull { it?.name == playState.value.outputName },
            { it?.name ?: "Default" }) { if (it == null) app.player.clearAudioOutput() else app.player.selectAudioOutput(it.id) }
    }
    // The choices are preset indices shown by their names. Picking one also turns the equalizer
    // on.
    ChoicePicker(pickingPreset, "Equalizer preset", presets.indices.toList(), s.eqPreset, { presets[it] }) {
        app.settings.setEq(true, it, s.bassBoost)
    }
    // The effect's strength runs from 0 to 1000.
    ChoicePicker(pickingBass, "Bass boost", listOf(0, 250, 500, 750, 1000), s.bassBoost, ::bassLabel) {
        // The strength is saved with the enabled flag and the preset left as they are.
        app.settings.setEq(s.eqEnabled, s.eqPreset, it)
    }
}

/**
 * Integer division by 10 turns the strength into a percentage: 500 gives "50%", 250 gives "25%"
 * and 0 gives "Off".
 */
private fun bassLabel(strength: Int) = if (strength == 0) "Off" else "${strength / 10}%"
