package com.lorleto.forte.ui

import androidx.compose.runtime.Composer

// Recomposes the track screen with the arguments it was first composed with.
class TrackScreenRestartLambda(
    val trackActions: TrackActions,
    val text: String,
    val flag: Boolean,
    val action1: Function0<*>,
    val callback1: Function1<*, *>,
    val action2: Function0<*>,
    val action3: Function0<*>,
    val action4: Function0<*>,
    val action5: Function0<*>,
    val callback2: Function1<*, *>,
    val callback3: Function2<*, *, *>,
    val action6: Function0<*>,
    val action7: Function0<*>,
    val changedFlags: Int,
    val defaultFlags: Int,
) : (Composer, Int) -> Any? {

    override fun invoke(composer: Composer, changed: Int): Any? {
        // changedFlags and defaultFlags are fixed when this object is built, while composer and
        // changed come with each call. All three flags are Int, so a swap still compiles.
        return trackScreenRestart(trackActions, text, flag, action1, callback1, action2, action3, action4, action5, callback2, callback3, action6, action7, changedFlags, defaultFlags, composer, changed)
    }
}
