package com.lorleto.forte.ui

import com.lorleto.forte.data.db.FollowEntity

// Opens the artist page for a followed channel.
internal class OpenArtistAction(val onOpenArtist: (String) -> Unit, val follow: FollowEntity) : () -> Unit { override fun invoke() { onOpenArtist(follow.channelUrl) } }
