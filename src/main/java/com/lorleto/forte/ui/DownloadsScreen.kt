/*
 * Renders the downloads page as one scrolling list: a storage summary card, then downloads still
 * in progress with progress bars and cancel buttons, then finished downloads that can be played or
 * removed. Its data comes from flows on the app's library and downloads objects, collected as
 * Compose state, so the list redraws whenever any of them emits. Removal takes two steps: the
 * delete button only records a track id in confirmDeleteId, and the dialog drawn after the list
 * launches the real removal.
 */
package com.lorleto.forte.ui

import android.os.Environment
import android.os.StatFs
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.formatBytes
import kotlinx.coroutines.launch

@Composable
fun DownloadsScreen(actions: TrackActions, currentTrackId: String?, isPlaying: Boolean) {
    val app = ForteApp.instance
    val scope = rememberCoroutineScope()
    // The library flows are collected with explicit initial values, so the first frame shows an
    // empty list and no favorites until they emit. The downloads flows below are collected without
    // one, so they supply their own current value.
    val downloaded by app.library.downloads.collectAsState(initial = emptyList())
    val downloadState by app.downloads.states.collectAsState()
    val active by app.downloads.activeTracks.collectAsState()
    val favoriteIds by app.library.favoriteIds.collectAsState(initial = emptySet())
    // Id of the download waiting for confirmation. Null means no dialog is shown. remember keeps
    // it across recompositions.
    var confirmDeleteId by remember { mutableStateOf<String?>(null) }
    // Recomputed on every recomposition from the sizes of the finished downloads.
    val totalBytes = downloaded.sumOf { it.sizeBytes }
    // StatFs is queried once while this composable stays in composition. Any exception falls back
    // to 0, meaning the total is unknown.
    val deviceTotalBytes = remember {
        runCatching { StatFs(Environment.getDataDirectory().path).totalBytes }.getOrDefault(0L)
    }
    // For example, 2 GB of downloads on a 64 GB device gives 0.03125. coerceIn caps the value at
    // 1, and an unknown total gives an empty bar instead of dividing by zero.
    val usedFraction = if (deviceTotalBytes > 0) {
        (totalBytes.toFloat() / deviceTotalBytes.toFloat()).coerceIn(0f, 1f)
    } else {
        0f
    }
    // The bottom padding adds LocalDockClearance to the usual 16 dp, so the last rows can scroll
    // past the space that value reserves.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp + LocalDockClearance.current)) {
        item {
            Text(
                "Downloads",
                color = Color.White,
                style = ForteType.pageTitle,
                modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 14.dp),
            )
            Column(
                modifier = Modifier
                    .padding(horizontal = 20.dp)
                    .forteGlassPanel(shape = RoundedCornerShape(ForteGlass.radiusCard))
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "${downloaded.size} songs · ${formatBytes(totalBytes)}",
                    color = Color.White,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
                Spacer(Modifier.height(10.dp))
                LinearProgressIndicator(
                    progress = { usedFraction },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(6.dp)
                        .clip(RoundedCornerShape(50)),
                    color = ForteColors.red,
                    trackColor = ForteColors.surfaceHi,
                )
                Spacer(Modifier.height(6.dp))
                Text(
                    buildString {
                        append("Soniko downloads on this device")
                        // The device total is appended only when StatFs succeeded.
                        if (deviceTotalBytes > 0) {
                            append(" · ")
                            append(formatBytes(deviceTotalBytes))
                            append(" total storage")
                        }
                    },
                    color = ForteColors.textDim,
                    fontSize = 12.sp,
                )
            }
            Spacer(Modifier.height(10.dp))
        }
        // active maps video ids to tracks and is turned into a list of pairs for items. The
        // progress entry can be null before any state exists for that id.
        items(active.entries.toList()) { (videoId, track) ->
            val progress = downloadState[videoId]
            Column(Modifier.padding(horizontal = 16.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    TrackRow(
                        track,
                        actions,
                        videoId in favoriteIds,
                        videoId == currentTrackId,
                        isPlaying,
                        subtitle = progress?.error ?: "Downloading",
                        onClick = { },
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(onClick = { app.downloads.cancel(videoId) }) {
                        Icon(Icons.Rounded.Close, contentDescription = null, tint = Color.White)
                    }
                }
                LinearProgressIndicator(
                    progress = { progress?.fraction ?: 0f },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 72.dp, end = 48.dp, bottom = 6.dp),
                    color = ForteColors.red,
                    trackColor = ForteColors.surfaceHi,
                )
                // The error also appears in red under the bar, so it is shown twice while present.
                progress?.error?.let {
                    Text(it, color = ForteColors.red, fontSize = 12.sp, modifier = Modifier.padding(start = 72.dp, bottom = 6.dp))
                }
            }
        }
        // The empty message appears only when there are no finished and no running downloads.
        if (downloaded.isEmpty() && active.isEmpty()) {
            item { Empty("No downloads yet", "Tap the download button on any player or song row.") }
        }
        items(downloaded) { item ->
            val track = item.toTrack()
            Row(Modifier.padding(horizontal = 16.dp), verticalAlignment = Alignment.CenterVertically) {
                TrackRow(
                    track,
                    actions,
                    track.id in favoriteIds,
                    track.id == currentTrackId,
                    isPlaying,
                    subtitle = "${formatBytes(item.sizeBytes)} · ${item.bitrateKbps}k",
                    onClick = { actions.play(track, downloaded.map { it.toTrack() }, "Downloads") },
                    modifier = Modifier.weight(1f),
                )
                // Only opens the confirmation dialog. Nothing is deleted here.
                IconButton(onClick = { confirmDeleteId = track.id }) {
                    Icon(Icons.Rounded.Delete, contentDescription = "Remove download", tint = ForteColors.red)
                }
            }
        }
    }
    confirmDeleteId?.let { id ->
        val title = downloaded.find { it.videoId == id }?.title ?: "This song"
        ConfirmDialog(
            title = "Remove download?",
            message = "\"$title\" will be deleted from this phone. You can download it again anytime.",
            confirmLabel = "Remove",
            onDismiss = { confirmDeleteId = null },
            onConfirm = {
                confirmDeleteId = null
                scope.launch { app.library.removeDownload(id) }
            },
        )
    }
}
