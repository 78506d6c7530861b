/*
 * Draws a 320 dp artist header as a lazy-list item by stacking banner art, a bottom scrim, a back
 * button and a title block inside one Box, where later children paint over earlier ones. The
 * channel is read from the MutableState during composition, so Compose redraws the header when
 * that state is set or replaced. Until the state holds a channel, placeholder text and a gradient
 * show. Colours come from the palette, and tapping the back button calls onBack.
 */
package com.lorleto.forte.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.lorleto.forte.data.YtAccount
import com.lorleto.forte.data.formatViews

/** Banner header with back button, artist name and subscriber count. */
internal class ArtistScreenHeader(
  private val palette: ForteArtworkPalette,
  private val onBack: () -> Unit,
  private val channelState: MutableState<YtAccount.ChannelPage?>,
) {
  /**
   * Declared on LazyItemScope, so it can only be called from a lazy list item block. The body
   * never uses the receiver.
   */
  @Composable
  internal fun LazyItemScope.Header() {
    // The height is fixed. Children draw in declaration order, so the scrim must follow the image,
    // and the button and title must follow the scrim to stay on top.
    Box(
      modifier = Modifier
        .fillMaxWidth()
        .height(320.dp),
    ) {
      // This is null until a channel page is stored. Every read below then falls back to a
      // placeholder.
      val channel = channelState.value
      // Banner image, falling back to the avatar; fills the whole header.
      val bannerModel = channel?.bannerUrl ?: channel?.avatarUrl
      // For example, a channel with no banner but with an avatar shows the avatar cropped to fill
      // the header. If both are null, the gradient branch runs.
      if (bannerModel != null) {
        AsyncImage(
          model = bannerModel,
          contentDescription = null,
          modifier = Modifier.fillMaxSize(),
          contentScale = ContentScale.Crop,
        )
      } else {
        // The gradient is keyed by the channel name, or by the fixed string "artist" when no
        // channel is loaded.
        Box(
          modifier = Modifier
            .fillMaxSize()
            .background(
              Brush.linearGradient(
                colors = artworkGradient(channel?.name ?: "artist"),
              ),
            ),
        )
      }
      // Bottom-up scrim fading into the palette's wash colour.
      Box(
        modifier = Modifier
          .fillMaxSize()
          .background(
            Brush.verticalGradient(
              colorStops = arrayOf(
                0f to Color.Transparent,
                0.55f to Color.Transparent,
                1f to palette.wash,
              ),
            ),
          ),
      )
      // Back button (top-left).
      Box(
        modifier = Modifier
          .padding(12.dp)
          .size(40.dp)
          .clip(CircleShape)
          .background(palette.elevated)
          .border(1.dp, palette.divider, CircleShape)
          .clickable(onClick = onBack),
        contentAlignment = Alignment.Center,
      ) {
        // The clickable lives on the enclosing circle, so the whole 40 dp area reacts to taps, not
        // just the 20 dp icon.
        Icon(
          Icons.AutoMirrored.Filled.ArrowBack,
          contentDescription = "Back",
          tint = palette.onBackground,
          modifier = Modifier.size(20.dp),
        )
      }
      // Bottom-left title block.
      Column(
        modifier = Modifier
          .align(Alignment.BottomStart)
          .padding(start = 16.dp, end = 0.dp, bottom = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
      ) {
        // Limited to one line with an ellipsis, so a long name cannot push the subscriber line
        // down.
        Text(
          channel?.name ?: "Artist",
          color = palette.onBackground,
          fontSize = 28.sp,
          fontWeight = FontWeight.SemiBold,
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
        // A missing channel becomes -1 here, and so does a missing count if the field is nullable.
        // The check below then hides the line.
        val subs = channel?.subscribers ?: -1L
        // Zero and negative counts show nothing. For example, 0 subscribers leaves only the name
        // visible.
        if (subs > 0) {
          Text(
            "${formatViews(subs)} subscribers",
            color = palette.onBackgroundVariant,
            fontSize = 13.sp,
          )
        }
      }
    }
  }
}
