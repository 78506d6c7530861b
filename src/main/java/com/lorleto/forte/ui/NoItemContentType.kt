/*
 * Gives null for every track, so no track gets a content type.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

object NoItemContentType : (Track) -> Nothing? {
    override fun invoke(track: Track): Nothing? = null
}
