/*
 * Turns the local play history into a stats page. Each history row becomes a track. The tracks are
 * then grouped two ways, by artist key and by track id, and the five largest groups of each are
 * listed with their play counts. The totals line works from the raw rows. Everything is recomputed
 * each time the history rows flow emits.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.playback.ArtistGrouping

/** Listening stats from the local play history: time listened, top artists, top songs. */
@Composable
fun StatsScreen(onBack: () -> Unit) {
    val app = ForteApp.instance
    val plays by app.library.historyRows.collectAsState(emptyList())
    val tracks = plays.map { it.toTrack() }
    val byArtist = ArtistGrouping(tracks)
    // Counts are kept per artist key, not per artist string. The label shown is the artist of the
    // first track whose key matches, so a key covering several spellings shows under the first one
    // met. The sort is stable, so tied counts keep the order the counts came in.
    val topArtists = byArtist.eachCount().entries.sortedByDescending { it.value }.take(5)
        .map { (key, count) -> tracks.first { byArtist.keyOf(it) == key }.artist to count }
    // Each group holds one entry per play of a track id, and its first entry supplies the title
    // and artist. Ties keep the order in which the ids first appear in the rows.
    val topSongs = tracks.groupBy { it.id }.values.sortedByDescending { it.size }.take(5).map { it.first() to it.size }
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        BackHeader("Your stats", onBack)
        if (plays.isEmpty()) {
            Empty("No stats yet", "Play some music and your top artists and songs show up here.")
        } else {
            // The total is whole minutes, found by integer division of the summed seconds. For
            // example, plays of 150 s and 100 s give 250 / 60 = 4 minutes.
            Text(
                "${plays.sumOf { it.durationSec } / 60} minutes listened · ${plays.size} plays",
                Modifier.padding(horizontal = 20.dp, vertical = 8.dp), ForteColors.textDim, style = ForteType.body,
            )
            SectionHeader("Top artists", Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
            topArtists.forEach { (artist, count) -> StatLine(artist, count) }
            SectionHeader("Top songs", Modifier.padding(horizontal = 20.dp, vertical = 8.dp))
            topSongs.forEach { (track, count) -> StatLine("${track.title} · ${track.artist}", count) }
        }
        // Keeps the last lines of the scrolled column clear of the dock.
        Spacer(Modifier.height(LocalDockClearance.current))
    }
}

@Composable
private fun StatLine(label: String, plays: Int) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp, vertical = 6.dp)) {
        Text(label, Modifier.weight(1f), Color.White, style = ForteType.rowTitle, maxLines = 1)
        // The singular form is used for exactly one play.
        Text(if (plays == 1) "1 play" else "$plays plays", color = ForteColors.textDim, style = ForteType.rowSub)
    }
}
