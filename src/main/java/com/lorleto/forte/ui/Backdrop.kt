/*
 * Glass backdrop effects: `recordBackdrop` captures the content under it into
 * `BackdropState.layer` on each draw, then re-records every registered blur layer and a
 * half-resolution capsule layer from that capsule. `glassBackdrop` and `capsuleGlassBackdrop` draw
 * those layers behind their own content, shifted by the gap between the host's root position and
 * the recorded content's root position and clipped to a shape. Blur layers are added through
 * `BackdropState.registerBlur` while a host is in composition and removed on dispose. When
 * `frozen` is true, or the API level is below S, the blur and capsule layers are not re-recorded.
 */
package com.lorleto.forte.ui

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Shader
import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.RenderEffect
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.asComposeRenderEffect
import androidx.compose.ui.graphics.drawscope.scale
import androidx.compose.ui.graphics.drawscope.translate
import androidx.compose.ui.graphics.layer.drawLayer
import androidx.compose.ui.graphics.rememberGraphicsLayer
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Given in dp and divided by √2 before conversion, so the capsule blur uses about 44 / 1.414 ≈
 * 31.1 dp.
 */
private const val CapsuleBlurRadiusDp = 44f
/**
 * `setSaturation(1)` leaves colors unchanged, so 1.5 raises saturation by half.
 */
private const val GlassSaturation = 1.5f

@Composable
fun rememberBackdropState(): BackdropState {
    val layer = rememberGraphicsLayer()
    val capsuleLayer = rememberGraphicsLayer()
    // Keyed on both layers, so a new `BackdropState` is built only if either layer instance
    // changes.
    return remember(layer, capsuleLayer) { BackdropState(layer, capsuleLayer) }
}

/**
 * `android.graphics.RenderEffect` only exists from API 31 (S), so every effect path checks this
 * first.
 */
val backdropBlurSupported: Boolean
    get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

private fun glassRenderEffect(radius: Float): RenderEffect {
    val saturation = ColorMatrix().apply { setSaturation(GlassSaturation) }
    val saturate = android.graphics.RenderEffect
        .createColorFilterEffect(ColorMatrixColorFilter(saturation))
    val blur = android.graphics.RenderEffect
        .createBlurEffect(radius, radius, Shader.TileMode.CLAMP)
    // In `createChainEffect(outer, inner)` the inner effect runs first, so the saturation is
    // applied before the blur.
    return android.graphics.RenderEffect.createChainEffect(blur, saturate).asComposeRenderEffect()
}

/** Records the content under this modifier into [state]'s layer. */
fun Modifier.recordBackdrop(state: BackdropState): Modifier = this
    .onGloballyPositioned { state.contentOrigin = it.positionInRoot() }
    .drawWithContent {
        // `record` only fills the layer, so `drawContent` must still run for the content to appear
        // on screen.
        state.layer.record { this@drawWithContent.drawContent() }
        drawContent()
        // While frozen, the blur layers keep their last recording.
        if (!backdropBlurSupported || state.frozen) return@drawWithContent
        // Re-record every registered blur layer from the backdrop recording.
        for ((radius, blurLayer) in state.blurLayers) {
            // The radius comes from each host's registration, so layers with different radii get
            // their own effect.
            blurLayer.renderEffect = glassRenderEffect(radius)
            // Every blur layer draws the same shared recording and blurs it with its own render
            // effect.
            blurLayer.record { drawLayer(state.layer) }
        }
        // The capsule layer holds a half-resolution copy, so its blur radius is scaled down.
        val capsuleRadius = (CapsuleBlurRadiusDp / sqrt(2f)).dp.toPx()
        state.capsuleLayer.renderEffect = android.graphics.RenderEffect
            .createBlurEffect(capsuleRadius, capsuleRadius, Shader.TileMode.CLAMP)
            .asComposeRenderEffect()
        // Until the first recording, the size can be zero, and a zero-sized capsule record is
        // skipped. For example, 1080×2400 gives 540×1200, and an odd width of 1081 rounds to 541.
        val size = state.layer.size
        if (size.width > 0 && size.height > 0) {
            state.capsuleLayer.record(
                IntSize((size.width / 2f).roundToInt(), (size.height / 2f).roundToInt())
            ) {
                // Draw the full-res backdrop scaled by 1/2 into the capsule layer.
                val recordContext = drawContext
                val savedSize = recordContext.size
                // The canvas state and size are saved and then restored in `finally`, so the
                // record scope is left unscaled even if drawing throws.
                recordContext.canvas.save()
                try {
                    recordContext.transform.scale(0.5f, 0.5f, Offset.Zero)
                    drawLayer(state.layer)
                } finally {
                    recordContext.canvas.restore()
                    recordContext.size = savedSize
                }
            }
        }
    }

/** Draws [state]'s backdrop, blurred at [blurRadius], behind this content, clipped to [shape]. */
@Composable
fun Modifier.glassBackdrop(
    state: BackdropState?,
    shape: Shape,
    blurRadius: Float = 26f,
): Modifier {
    // Without a state or blur support, the content is drawn with no glass behind it.
    if (state == null || !backdropBlurSupported) return this
    val blurLayer = rememberGraphicsLayer()
    // A change of radius disposes the old registration before adding the new one. `registerBlur`
    // also ignores a layer that is already listed.
    DisposableEffect(state, blurLayer, blurRadius) {
        state.registerBlur(blurRadius, blurLayer)
        onDispose { state.unregisterBlur(blurLayer) }
    }
    // This is kept as state, so a move of the host invalidates the draw below.
    var hostOrigin by remember { mutableStateOf(Offset.Zero) }
    return this
        .onGloballyPositioned { hostOrigin = it.positionInRoot() }
        .clip(shape)
        .drawWithContent {
            // Align the backdrop recording with this host's position.
            val dx = -(hostOrigin.x - state.contentOrigin.x)
            // For example, a host at (100, 300) over content at (0, 0) draws the layer at (-100,
            // -300), which puts the matching backdrop pixels under the host.
            val dy = -(hostOrigin.y - state.contentOrigin.y)
            translate(dx, dy) {
                drawLayer(blurLayer)
            }
            drawContent()
        }
}

/** Draws [state]'s half-resolution capsule blur behind this content, clipped to [shape]. */
@Composable
fun Modifier.capsuleGlassBackdrop(state: BackdropState?, shape: Shape): Modifier {
    // This uses the same gate as `glassBackdrop`, but needs no registration because the capsule
    // layer is always re-recorded by `recordBackdrop`.
    if (state == null || !backdropBlurSupported) return this
    var hostOrigin by remember { mutableStateOf(Offset.Zero) }
    return this
        .onGloballyPositioned { hostOrigin = it.positionInRoot() }
        .clip(shape)
        .drawWithContent {
            val dx = -(hostOrigin.x - state.contentOrigin.x)
            val dy = -(hostOrigin.y - state.contentOrigin.y)
            translate(dx, dy) {
                // Scale the half-resolution capsule layer back up to full size.
                scale(2f, 2f, Offset.Zero) {
                    drawLayer(state.capsuleLayer)
                }
            }
            drawContent()
        }
}
