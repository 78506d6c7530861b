package com.lorleto.forte.data

import org.json.JSONObject

/**
 * The home shelves, deduped by title.
 *
 * The first browse returns a few shelves plus a continuation; up to [maxPages]
 * pages are read, stopping early when a continuation is missing or repeats, or
 * when three pages in a row add no new shelf. [onPage] gets a snapshot of the
 * shelves after every page once there are any.
 */
suspend fun homeFeed(
    maxPages: Int,
    onPage: ((List<YtAccount.HomeShelf>) -> Unit)?,
): List<YtAccount.HomeShelf> {
    val shelves = mutableListOf<YtAccount.HomeShelf>()
    fun absorb(json: JSONObject) {
        for (s in YtAccount.parseShelves(json)) {
            if (shelves.none { it.title == s.title }) {
                shelves.add(s)
            }
        }
        // A copy is passed, so later pages do not change a snapshot the caller keeps.
        if (shelves.isNotEmpty()) onPage?.invoke(shelves.toList())
    }
    var json = YtAccount.browse("FEmusic_home")
    absorb(json)
    val seen = HashSet<String>()
    var stale = 0
    // Page zero is the first browse above, so a maxPages of 1 or less reads only that page.
    for (page in 1 until maxPages) {
        val cont = YtAccount.sectionContinuation(json) ?: break
        // A repeated continuation would fetch the same page again and again.
        if (!seen.add(cont)) break
        json = YtAccount.post(
            "browse",
            YtAccount.contextJson().put("continuation", cont),
        )
        val before = shelves.size
        absorb(json)
        // Any new shelf resets the count; three pages in a row with no new title end the loop.
        stale = if (shelves.size == before) stale + 1 else 0
        if (stale >= 3) break
    }
    return shelves
}
