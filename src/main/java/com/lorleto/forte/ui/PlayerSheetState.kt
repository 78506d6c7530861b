package com.lorleto.forte.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.unit.Velocity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Progress of the expandable player sheet. `progress` is 0.0 = collapsed (mini
 * bar) to 1.0 = expanded (full sheet).
 */
class PlayerSheetState(private val scope: CoroutineScope) {

    /** travel range in px. */
    var travelPx: Float = 0f

    var progress: Float by mutableFloatStateOf(0f)
        internal set

    /**
     * Within 0.001 of either end still counts as expanded or collapsed.
     */
    val isExpanded get() = progress >= 0.999f
    val isCollapsed get() = progress <= 0.001f

    private var settleJob: Job? = null

    /** live finger-tracking: finger-down (dyPx > 0) collapses toward mini. */
    fun dragBy(dyPx: Float) {
        // Guards the division by travelPx; until a positive range is set, drags are ignored.
        if (travelPx <= 0f) return
        settleJob?.cancel()
        settleJob = null
        // Example: travelPx 800, dyPx 200 lowers progress by 0.25, clamped to 0..1.
        progress = (progress - dyPx / travelPx).coerceIn(0f, 1f)
    }

    /** on gesture end: a fast flick decides the direction, otherwise the
     *  current position (>= 0.5) does, snapping up or down. */
    fun settle(velocityYPxPerSec: Float = 0f) {
        val target = when {
            velocityYPxPerSec < -FLING_PX_PER_SEC -> 1f
            velocityYPxPerSec > FLING_PX_PER_SEC -> 0f
            progress >= 0.5f -> 1f
            else -> 0f
        }
        animateTo(target)
    }

    fun expand() = animateTo(1f)
    fun collapse() = animateTo(0f)

    /** hard snap to collapsed, no animation. */
    fun reset() {
        // Cancelling first stops a running spring from overwriting the snapped 0.
        settleJob?.cancel()
        settleJob = null
        progress = 0f
    }

    private fun animateTo(target: Float) {
        settleJob?.cancel()
        val from = progress
        if (from == target) { progress = target; return }
        settleJob = scope.launch {
            val anim = Animatable(from)
            anim.animateTo(
                target,
                animationSpec = spring(dampingRatio = 0.92f, stiffness = 400f)
            ) { progress = value }
            // Skipped on cancellation, since animateTo throws; the newer call then owns progress.
            progress = target
        }
    }

    /** Nested-scroll adapter letting scrollable content inside the sheet
     *  drive it. Consumed px move `progress` through dragBy (negative y =
     *  expanding):
     *  - onPreScroll: finger-up (dy < 0) expands the sheet first; the content
     *    only scrolls with what is left once expanded.
     *  - onPostScroll: downward scroll left over by the content collapses
     *    the sheet.
     *  - onPostFling: leftover velocity settles a partly open sheet, and a
     *    downward flick on a fully expanded sheet collapses it. */
    fun nestedScrollConnection(): NestedScrollConnection = object : NestedScrollConnection {
        override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
            val dy = available.y
            if (dy < 0f && progress < 1f && travelPx > 0f) {
                // expanding: consume up to the remaining expansion, residual -> list
                val consume = minOf(-dy, (1f - progress) * travelPx)
                if (consume > 0f) {
                    dragBy(-consume)
                    return Offset(0f, -consume)
                }
            }
            return Offset.Zero
        }

        override fun onPostScroll(
            consumed: Offset,
            available: Offset,
            source: NestedScrollSource,
        ): Offset {
            val dy = available.y  // leftover after the list used its part
            if (dy > 0f && progress > 0f && travelPx > 0f) {
                // Capped at the collapse distance left, so progress stops at 0 and the rest passes
                // on.
                val consume = minOf(dy, progress * travelPx)
                if (consume > 0f) {
                    dragBy(consume)
                    return Offset(0f, consume)
                }
            }
            return Offset.Zero
        }

        override suspend fun onPostFling(consumed: Velocity, available: Velocity): Velocity {
            if (progress > 0f && progress < 1f) {
                // mid-travel: the flick decides direction
                settle(available.y)
                // Returning all available velocity keeps the content from flinging further while
                // the sheet snaps.
                return Velocity(0f, available.y)
            }
            // Here progress is 1; settle sees velocity above the threshold and targets 0.
            if (progress >= 1f && available.y > FLING_PX_PER_SEC) {
                // fully expanded and flicked down fast: collapse
                settle(available.y)
                return Velocity(0f, available.y)
            }
            return Velocity.Zero
        }
    }

    companion object {
        // fling velocity threshold in px/s
        private const val FLING_PX_PER_SEC = 550f
    }
}
