/*
 * Loads the explore feed and splits it into shelf sections and category shelves.
 */
package com.lorleto.forte.data

internal suspend fun YtAccount.explorePage(): YtAccount.ExplorePage {
    val root = browse("FEmusic_explore")
    val sections = parseShelves(root)
    val categories = parseCategoryShelves(root)
    return YtAccount.ExplorePage(sections, categories)
}
