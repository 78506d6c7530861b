/*
 * Turns vertical drags on the deck into sheet movement, then settles the sheet with the release
 * velocity. Movement is summed until it passes the slop, after which each move's dy goes to dragBy
 * with the current range from sheetRangePxState. One VelocityTracker is shared by all gestures and
 * reset on each down.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.util.VelocityTracker
import kotlin.math.abs

/**
 * Drag-to-expand / drag-to-collapse for the player deck.
 * A gesture is taken over only once its vertical movement passes the touch slop, and only while the sheet is
 * already open or the drag goes upwards. Other touches are left unconsumed.
 */
internal suspend fun PointerInputScope.deckSheetDragGestures(
    deckSheet: PlayerDeckSheetState,
    sheetRangePxState: State<Float>
) {
    val velocityTracker = VelocityTracker()
    awaitEachGesture {
        // Down events already consumed by children still start tracking.
        val down = awaitFirstDown(requireUnconsumed = false)
        velocityTracker.resetTracking()
        velocityTracker.addPosition(down.uptimeMillis, down.position)
        var lastY = down.position.y
        var accumulated = 0f
        var verticalGesture = false
        loop@ while (true) {
            val event = awaitPointerEvent()
            val change = event.changes.firstOrNull { it.id == down.id }
            // Only the first pointer is followed; the gesture ends when it lifts or vanishes.
            if (change == null || !change.pressed) break@loop
            val dy = change.position.y - lastY
            lastY = change.position.y
            if (!verticalGesture) {
                accumulated += dy
                if (abs(accumulated) > viewConfiguration.touchSlop) {
                    // Rechecked on each move until claimed, e.g. a closed sheet dragged down 20px
                    // stays unclaimed.
                    verticalGesture = deckSheet.fraction > 0f || accumulated < 0f
                    if (verticalGesture) {
                        // The whole summed distance is applied at once so the sheet catches up
                        // with the finger.
                        deckSheet.dragBy(accumulated, sheetRangePxState.value)
                        change.consume()
                        velocityTracker.addPosition(change.uptimeMillis, change.position)
                    }
                }
            } else {
                change.consume()
                velocityTracker.addPosition(change.uptimeMillis, change.position)
                // The range is reread on every move, so size changes apply mid-drag.
                deckSheet.dragBy(dy, sheetRangePxState.value)
            }
        }
        // Y velocity is negative for upward flings in Compose coordinates.
        if (verticalGesture) deckSheet.settle(velocityTracker.calculateVelocity().y)
    }
}
