/*
 * Supplies a null content type for every followed artist.
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.db.FollowEntity

object ArtistsListDefaultContentType : Function1<FollowEntity, Any?> {
    override fun invoke(artist: FollowEntity): Any? = null
}
