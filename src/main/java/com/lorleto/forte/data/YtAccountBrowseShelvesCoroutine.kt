package com.lorleto.forte.data

import com.lorleto.forte.data.YtAccount.HomeShelf

/** Any browse endpoint with the session's identity, parsed into shelves.
 *  Throws on failure. */
suspend fun YtAccount.browseShelves(browseId: String, params: String? = null):
        List<HomeShelf> {
    val body = YtAccount.contextJson().put("browseId", browseId)
    // When params is null the key is left out entirely, not sent as null.
    if (params != null) body.put("params", params)
    return YtAccount.parseShelves(YtAccount.postIo("browse", body))
}
