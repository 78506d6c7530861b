/*
 * Fades player volume linearly in 50 ms steps, for example 1000 ms gives 20 steps, and always ends
 * exactly on the target.
 */
package com.lorleto.forte.playback

import kotlinx.coroutines.delay

internal suspend fun PlayerController.rampVolume(from: Float, to: Float, overMs: Long) {
    val steps = (overMs / 50).coerceIn(1L, 200L).toInt()
    for (i in 1..steps) {
        player.volume = from + (to - from) * (i / steps.toFloat()); delay(50)
    }
    player.volume = to
}
