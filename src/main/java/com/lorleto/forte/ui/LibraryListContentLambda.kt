package com.lorleto.forte.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.lorleto.forte.ForteApp

// Builds the lazy-list content of the library from the captured screen state.
class LibraryListContentLambda(
    val list1: List<*>,
    val list2: List<*>,
    val list3: List<*>,
    val list4: List<*>,
    val action1: Function0<*>,
    val state1: State<*>,
    val action2: Function0<*>,
    val action3: Function0<*>,
    val state2: State<*>,
    val state3: State<*>,
    val mutableState1: MutableState<*>,
    val mutableState2: MutableState<*>,
    val trackActions: TrackActions,
    val text: String,
    val flag1: Boolean,
    val state4: State<*>,
    val callback1: Function1<*, *>,
    val callback2: Function2<*, *, *>,
    val flag2: Boolean,
    val action4: Function0<*>,
    val app: ForteApp,
    val mutableState3: MutableState<*>,
    val mutableState4: MutableState<*>,
    val callback3: Function1<*, *>,
) : (LazyListScope) -> Any? {

    override fun invoke(scope: LazyListScope): Any? {
        // The order must match libraryListContent exactly, with the scope last. Many arguments
        // share a type (the lists, the actions, the states), so a swap still compiles but wires
        // the wrong list or handler.
        return libraryListContent(list1, list2, list3, list4, action1, state1, action2, action3, state2, state3, mutableState1, mutableState2, trackActions, text, flag1, state4, callback1, callback2, flag2, action4, app, mutableState3, mutableState4, callback3, scope)
    }
}
