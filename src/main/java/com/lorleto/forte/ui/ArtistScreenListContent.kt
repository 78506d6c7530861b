package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.YtAccount

import kotlinx.coroutines.CoroutineScope

// Builds the artist screen's list content from the captured screen state.
internal class ArtistScreenListContent(
  private val palette: ForteArtworkPalette,
  private val onBack: () -> Unit,
  private val channelState: MutableState<YtAccount.ChannelPage?>,
  private val actions: TrackActions,
  private val followState: MutableState<Boolean?>,
  private val scope: CoroutineScope,
  private val app: ForteApp,
  private val channelUrl: String?,
  private val isFollowing: Boolean,
  private val pendingState: MutableState<Boolean>,
  private val channelId: String?,
  private val isSubscribed: Boolean,
  private val refreshState: State<Boolean?>,
  private val selectedTabState: MutableState<Int?>,
  private val onTrackSelected: (Any?) -> Unit,
) : (LazyListScope) -> Unit {
  /**
   * Forwards every captured value plus the receiving scope unchanged. The call is positional and
   * several parameters share a type (Boolean, String?, MutableState), so the order must match
   * artistScreenLazyContent exactly.
   */
  override fun invoke(listScope: LazyListScope) {
    artistScreenLazyContent(
      palette,
      onBack,
      channelState,
      actions,
      followState,
      scope,
      app,
      channelUrl,
      isFollowing,
      pendingState,
      channelId,
      isSubscribed,
      refreshState,
      selectedTabState,
      onTrackSelected,
      listScope,
    )
  }
}
