/*
 * After the given minutes, fades out, pauses, restores full volume and zeroes the stored position.
 */
package com.lorleto.forte.playback

import kotlinx.coroutines.delay

internal suspend fun PlayerController.sleepTimerRoutine(minutes: Int) {
    delay(minutes * 60_000L)
    rampVolume(0f, 5_000L)
    delay(5_200L)
    player.pause()
    player.volume = 1f
    state.value = state.value.copy(positionMs = 0)
}
