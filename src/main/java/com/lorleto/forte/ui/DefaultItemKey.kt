package com.lorleto.forte.ui

import com.lorleto.forte.data.Track

// Default content type for list items: none.
private object DefaultItemKey : (Track) -> Any? {
    /**
     * Every track maps to null, so all items share one content type.
     */
    override fun invoke(item: Track): Any? = null
}
