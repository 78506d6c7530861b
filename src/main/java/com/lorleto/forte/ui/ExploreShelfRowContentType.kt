package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

/** Content type of a shelf row item, looked up by index. */
internal class ExploreShelfRowContentType(
    private val contentType: (YtAccount.HomeCard) -> Any?,
    private val items: List<YtAccount.HomeCard>,
) : (Int) -> Any? {
    /**
     * The index must be within items, or this throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
