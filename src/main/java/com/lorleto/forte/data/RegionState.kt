package com.lorleto.forte.data

/** Currently selected region. */
object RegionState {
    /**
     * Volatile makes writes visible across threads, but read-then-write stays non-atomic.
     */
    @Volatile var current: Region = Regions.DEFAULT
}
