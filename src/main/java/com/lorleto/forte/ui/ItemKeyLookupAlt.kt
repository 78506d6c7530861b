package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

// Maps a lazy-list index to the key of the card at that position.
class ItemKeyLookupAlt(
    private val key: (YtAccount.HomeCard) -> Any,
    private val items: List<YtAccount.HomeCard>,
) : Function1<Int, Any> {
    /**
     * Keys must be unique across cards, because lazy lists reject duplicate keys.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
