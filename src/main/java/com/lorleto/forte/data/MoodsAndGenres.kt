/*
 * Turns a browse response into titled shelves of genre tiles and exposes the moods-and-genres page
 * as sections. The page fetch is parsed by parseCategoryShelves, and each resulting CategoryShelf
 * is copied into a MoodSection with the same title and tiles. Parsing walks every nested object
 * and treats any grid or carousel renderer as a candidate shelf.
 */
package com.lorleto.forte.data

import org.json.JSONObject

/** The "Moods & genres" sections: titled grids of colored genre tiles. */
suspend fun YtAccount.moodsAndGenres(): List<YtAccount.MoodSection> =
    parseCategoryShelves(browse("FEmusic_moods_and_genres")).map { YtAccount.MoodSection(it.title, it.items) }

/** Titled grids or carousels of genre tiles. */
fun YtAccount.parseCategoryShelves(json: JSONObject): List<YtAccount.CategoryShelf> {
    val sections = mutableListOf<YtAccount.CategoryShelf>()
    YtAccount.walkObjects(json) { o ->
        val grid = o.optJSONObject("gridRenderer") ?: o.optJSONObject("musicCarouselShelfRenderer") ?: return@walkObjects
        val header = grid.optJSONObject("header")
        val title = (header?.optJSONObject("gridHeaderRenderer") ?: header?.optJSONObject("musicCarouselShelfBasicHeaderRenderer"))
            ?.optJSONObject("title")?.let { YtAccount.runsText(it) }
            ?.takeIf { it.isNotBlank() } ?: return@walkObjects
        val items = grid.optJSONArray("items") ?: grid.optJSONArray("contents") ?: return@walkObjects
        val genres = mutableListOf<YtAccount.MoodGenre>()
        for (i in 0 until items.length()) {
            // Items that are not navigation buttons are silently skipped.
            val nav = items.optJSONObject(i)?.optJSONObject("musicNavigationButtonRenderer")
                ?: continue
            // The clickCommand browse endpoint is preferred over navigationEndpoint.
            val endpoint = nav.optJSONObject("clickCommand")?.optJSONObject("browseEndpoint")
                ?: nav.optJSONObject("navigationEndpoint")?.optJSONObject("browseEndpoint")
                ?: continue
            val browseId = endpoint.optString("browseId").takeIf { it.isNotBlank() } ?: continue
            val genreTitle = nav.optJSONObject("buttonText")?.let { YtAccount.runsText(it) }
                ?.takeIf { it.isNotBlank() } ?: continue
            // The stripe color is null when leftStripeColor is absent or zero.
            val stripe = nav.optJSONObject("solid")
                ?.takeIf { it.has("leftStripeColor") }
                ?.optLong("leftStripeColor")?.takeIf { it != 0L }
            genres += YtAccount.MoodGenre(
                genreTitle, browseId, endpoint.optString("params").takeIf { it.isNotBlank() }, stripe,
            )
        }
        // Shelves where no tile survived are dropped, so every returned shelf has at least one
        // genre.
        if (genres.isNotEmpty()) sections += YtAccount.CategoryShelf(title, genres)
    }
    return sections
}
