/*
 * Passes the track's id to YtAccount.registerWatch, suspending until that call returns.
 */
package com.lorleto.forte.playback

import com.lorleto.forte.data.Track
import com.lorleto.forte.data.YtAccount

internal suspend fun PlayerController.registerTrackWatch(t: Track) { YtAccount.registerWatch(t.id) }
