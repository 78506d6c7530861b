package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp
import com.lorleto.forte.data.Track
import com.lorleto.forte.data.db.DownloadEntity
import com.lorleto.forte.data.db.FollowEntity
import com.lorleto.forte.data.db.PlaylistEntity

// Builds the lazy-list content of the library from the captured screen state.
class LibraryListContentLambda(
    val list1: List<Track>,
    val list2: List<Track>,
    val list3: List<FollowEntity>,
    val list4: List<PlaylistEntity>,
    val action1: () -> Unit,
    val state1: State<List<Track>>,
    val action2: () -> Unit,
    val action3: () -> Unit,
    val state2: State<List<Track>>,
    val state3: State<List<DownloadEntity>>,
    val mutableState1: MutableState<String>,
    val mutableState2: MutableState<Boolean>,
    val trackActions: TrackActions,
    val text: String?,
    val flag1: Boolean,
    val state4: State<Set<String>>,
    val callback1: (String) -> Unit,
    val callback2: (String, String) -> Unit,
    val flag2: Boolean,
    val action4: () -> Unit,
    val app: ForteApp,
    val mutableState3: MutableState<Boolean>,
    val mutableState4: MutableState<Boolean>,
    val callback3: (Long) -> Unit,
) : (LazyListScope) -> Any? {

    override fun invoke(scope: LazyListScope): Any? {
        // The order must match libraryListContent exactly, with the scope last. Many arguments
        // share a type (the lists, the actions, the states), so a swap still compiles but wires
        // the wrong list or handler.
        return libraryListContent(list1, list2, list3, list4, action1, state1, action2, action3, state2, state3, mutableState1, mutableState2, trackActions, text, flag1, state4, callback1, callback2, flag2, action4, app, mutableState3, mutableState4, callback3, scope)
    }
}
