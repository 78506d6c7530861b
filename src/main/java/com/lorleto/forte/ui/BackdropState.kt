package com.lorleto.forte.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.layer.GraphicsLayer

/**
 * Holds the backdrop recording [layer], the capsule blur layer and the blur layers
 * registered by `Modifier.glassBackdrop`.
 */
class BackdropState(val layer: GraphicsLayer, internal val capsuleLayer: GraphicsLayer) {
    /** Root-space origin of [layer]'s content, to translate it under host glass. */
    var contentOrigin by mutableStateOf(Offset.Zero)

    /** Registered blur layers (radius → layer), one per glass host. */
    internal val blurLayers = mutableStateListOf<Pair<Float, GraphicsLayer>>()

    /**
     * When true, recordBackdrop still records layer but leaves the blur and capsule layers with
     * their last recording.
     */
    var frozen by mutableStateOf(false)

    internal fun registerBlur(radius: Float, blurLayer: GraphicsLayer) {
        // Layers are compared by identity, one entry each; registering a layer again with another
        // radius is ignored.
        if (blurLayers.none { it.second === blurLayer }) {
            blurLayers.add(radius to blurLayer)
        }
    }

    internal fun unregisterBlur(blurLayer: GraphicsLayer) {
        blurLayers.removeAll { it.second === blurLayer }
    }
}
