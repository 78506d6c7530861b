/*
 * Suspends while the library records one play of the given track.
 */
package com.lorleto.forte.playback

import com.lorleto.forte.data.Track

internal suspend fun PlayerController.recordCurrentPlay(t: Track) { library.recordPlay(t) }
