package com.lorleto.forte.ui

/** Result categories for search. */
enum class SearchFilter {
    /**
     * Declaration order fixes ordinal values and the order of entries.
     */
    SONGS,
    ALBUMS,
    PLAYLISTS,
    ARTISTS,
}
