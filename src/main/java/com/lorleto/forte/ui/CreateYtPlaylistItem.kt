package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.lorleto.forte.data.Track

private class CreateYtPlaylistItem(
    private val track: Track,
    private val creatingYtForTrack: MutableState<Track?>,
    private val playlistPickerTrack: MutableState<Track?>,
) : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * Opens the YouTube create flow for this track first, then clears the picker so the two
     * dialogs never show together.
     */
    private fun onCreateYtClick(
        track: Track,
        creatingYtForTrack: MutableState<Track?>,
        playlistPickerTrack: MutableState<Track?>,
    ) {
        setCreatingYtForTrack(creatingYtForTrack, track)
        setPlaylistPickerTrack(playlistPickerTrack, null)
    }

    override operator fun invoke(items: LazyItemScope, composer: Composer, changed: Int) {
        // The body is skipped only when skipping is allowed and the flags show no relevant change.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(1395137405, changed, -1, "com.lorleto.forte.ui.ForteRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ForteRoot.kt:1068)")
            }
            composer.startReplaceGroup(-2134543825)
            // The click handler is remembered and only rebuilt when the track changes.
            var trackChanged = composer.changed(track)
            var onClick = composer.rememberedValue()
            // The handler is rebuilt when track changes or nothing is stored yet, so a click never
            // acts on an earlier track.
            if (trackChanged || onClick == Composer.Empty) {
                onClick = { onCreateYtClick(track, creatingYtForTrack, playlistPickerTrack) }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            TextButton((onClick as Function0<Unit>), null, false, null, null, null, null, null, null, `ComposableSingletons$ForteRootKt`.`getLambda_7$app_release`(), composer, 805306368, 510)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
