/*
 * Gives null for every track, so no track gets its own key.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

object NoItemKey : (Track) -> Nothing? {
    override fun invoke(track: Track): Nothing? = null
}
