package com.lorleto.forte.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.spring
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * State driving the deck's sheet. `fraction` is 0.0 = closed, 1.0 = fully open.
 * Moved live by drags and animated by settle()/toggle().
 */
internal class PlayerDeckSheetState(private val scope: CoroutineScope) {

    /** 0 = closed, 1 = fully open. */
    var fraction by mutableFloatStateOf(0f)
        internal set

    /** generation counter bumped on every drag and animation start, so a
     *  finishing animation only clears [motionActive] if nothing newer began. */
    internal var motionGen: Int = 0
        private set

    /** true while the sheet is being dragged or animated. */
    var motionActive: Boolean by mutableStateOf(false)
        private set

    private var settleJob: Job? = null

    /** live finger-tracking: swiping up (negative dyPx) opens the sheet.
     *  Cancels any in-flight settle/toggle animation first, so re-grabbing
     *  mid-snap takes over from wherever the sheet currently sits. */
    fun dragBy(dyPx: Float, rangePx: Float) {
        // A zero or negative range would divide by zero or invert the drag, so such calls are
        // ignored.
        if (rangePx <= 0f) return
        settleJob?.cancel()
        settleJob = null
        motionGen++
        motionActive = true
        // Example: fraction 0.2, dyPx -50, rangePx 500 gives 0.3; the clamp keeps it within 0..1.
        fraction = (fraction - dyPx / rangePx).coerceIn(0f, 1f)
    }

    /** on gesture end: a fast flick decides the direction, otherwise the
     *  current position (>= 0.5) does, snapping open (1.0) or closed (0.0). */
    fun settle(velocityYPxPerSec: Float) {
        val target = when {
            velocityYPxPerSec < -FLING_PX_PER_SEC -> 1f
            velocityYPxPerSec > FLING_PX_PER_SEC -> 0f
            fraction >= 0.5f -> 1f
            else -> 0f
        }
        animateTo(target)
    }

    /** flips the sheet: closes it if at least half open, otherwise opens it. */
    fun toggle() {
        animateTo(if (fraction >= 0.5f) 0f else 1f)
    }

    private fun animateTo(target: Float) {
        settleJob?.cancel()
        val from = fraction
        // Nothing is launched here, so motionActive must be cleared now; no job would clear it
        // later.
        if (from == target) {
            fraction = target
            settleJob = null
            motionActive = false
            return
        }
        // Any later drag or animation bumps motionGen, so this job won't clear motionActive for
        // newer motion.
        val myGen = ++motionGen
        motionActive = true
        settleJob = scope.launch {
            val anim = Animatable(from)
            anim.animateTo(
                target,
                animationSpec = spring(dampingRatio = 0.92f, stiffness = 400f)
            ) { fraction = value }
            // Cancellation makes animateTo throw, so these lines run only after the spring
            // completes.
            fraction = target
            if (myGen == motionGen) motionActive = false
        }
    }

    companion object {
        // same fling threshold as PlayerSheetState
        private const val FLING_PX_PER_SEC = 550f
    }
}
