/*
 * Shows play and shuffle buttons for a mix, both playing its tracks under the mix title. Nothing
 * is shown while the list is null or empty.
 */
package com.lorleto.forte.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lorleto.forte.data.Track

internal class MixScreenContent(
    private val actions: TrackActions,
    private val title: String,
    private val tracks: MutableState<List<Track>?>,
) {
    @Composable
    operator fun invoke() {
        val list = tracks.value ?: emptyList()
        // This guard keeps first() from throwing on an empty list.
        if (list.isNotEmpty()) {
            val play = remember(actions, list, title) { { actions.play(list.first(), list, title) } }
            val shuffle = remember(list, actions, title) {
                {
                    // Each tap draws a fresh random order, and playback starts from its first
                    // track.
                    val shuffled = list.shuffled()
                    actions.play(shuffled.first(), shuffled, title)
                }
            }
            PlayShuffleRow(play, shuffle)
        }
    }
}
