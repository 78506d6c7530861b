/*
 * Effect result that, when disposed, removes the given observer from the activity's lifecycle.
 */
package com.lorleto.forte.ui

import androidx.activity.ComponentActivity
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver

private class ObserverDisposable(
    private val activity: ComponentActivity,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult { override fun dispose() = activity.lifecycle.removeObserver(observer) }
