package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.lorleto.forte.data.Track

private class CreatePlaylistItem(
    private val track: Track,
    private val creatingForTrack: MutableState<Track?>,
    private val playlistPickerTrack: MutableState<Track?>,
) : (LazyItemScope, Composer, Int) -> Unit {
    /**
     * Starts playlist creation for this track, then closes the picker so only the create flow
     * stays open.
     */
    private fun onCreateClick(track: Track, creatingForTrack: MutableState<Track?>, playlistPickerTrack: MutableState<Track?>) {
        setCreatingForTrack(creatingForTrack, track)
        setPlaylistPickerTrack(playlistPickerTrack, null)
    }

    override operator fun invoke(items: LazyItemScope, composer: Composer, changed: Int) {
        // The body is skipped only when the composer allows skipping and the change flags report
        // nothing new. Otherwise it recomposes.
        if ((changed and 17) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1316277506, changed, -1, "com.lorleto.forte.ui.ForteRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ForteRoot.kt:1014)")
            }
            composer.startReplaceGroup(-2134641163)
            // The click handler is remembered and only rebuilt when the track changes.
            var trackChanged = composer.changed(track)
            var onClick = composer.rememberedValue()
            // Composer.Empty means nothing has been remembered yet, which is true on the first
            // composition.
            if (trackChanged || onClick == Composer.Empty) {
                // The lambda captures the current track, so a stale one would create the playlist
                // for the wrong track.
                onClick = { onCreateClick(track, creatingForTrack, playlistPickerTrack) }
                composer.updateRememberedValue(onClick)
            }
            composer.endReplaceGroup()
            TextButton((onClick as Function0<Unit>), null, false, null, null, null, null, null, null, `ComposableSingletons$ForteRootKt`.`getLambda_4$app_release`(), composer, 805306368, 510)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
