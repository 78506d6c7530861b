/*
 * Renders a centered, glass-styled capsule button for a lazy list that requests the next playlist
 * page when tapped. Two shared states drive it: loadingMore blocks overlapping requests and picks
 * the label, and both it and page are handed to loadMorePlaylistPage inside a coroutine on the
 * main dispatcher.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorleto.forte.data.PlaylistPage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class LoadMoreItem(
    private val loadingMore: MutableState<Boolean>,
    private val page: MutableState<PlaylistPage?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 10.dp),
            contentAlignment = Alignment.Center,
        ) {
            Box(
                modifier =
                    Modifier
                        .forteGlassChip(RoundedCornerShape(ForteGlass.radiusCapsule))
                        .clickable {
                            // The flag is checked and set before the coroutine starts, so a tap
                            // while a load is pending does nothing and only one request runs at a
                            // time.
                            if (!loadingMore.value) {
                                loadingMore.value = true
                                // Create a new job within the Dispatchers.Main scope
                                CoroutineScope(Dispatchers.Main).launch {
                                    // Nothing here sets loadingMore back to false, so clearing it
                                    // after the load is left to this call.
                                    loadMorePlaylistPage(page, loadingMore)
                                }
                            }
                        }
                        .padding(horizontal = 22.dp, vertical = 10.dp),
            ) {
                // Reading loadingMore.value here makes the label recompose when the flag flips.
                Text(
                    text = if (loadingMore.value) "Loading…" else "Load more",
                    color = Color.White,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
    }
}
