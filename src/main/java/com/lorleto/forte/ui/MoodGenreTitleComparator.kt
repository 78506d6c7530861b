/*
 * Orders mood genres by title ignoring case, e.g. "beats" before "Chill".
 */
package com.lorleto.forte.ui

import com.lorleto.forte.data.YtAccount

class MoodGenreTitleComparator : Comparator<YtAccount.MoodGenre> {
    override fun compare(a: YtAccount.MoodGenre, b: YtAccount.MoodGenre): Int = compareValues(a.title.lowercase(), b.title.lowercase())
}
