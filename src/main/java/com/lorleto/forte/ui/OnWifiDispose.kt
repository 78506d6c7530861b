/*
 * Unregisters an OnWifiCallback when its DisposableEffect leaves composition.
 */
package com.lorleto.forte.ui

import android.net.ConnectivityManager
import androidx.compose.runtime.DisposableEffectResult

internal class OnWifiDispose(
    private val manager: ConnectivityManager?,
    private val callback: OnWifiCallback
) : DisposableEffectResult {
    override fun dispose() {
        // Unregistering a callback that was never registered throws, and runCatching absorbs that.
        runCatching { manager?.unregisterNetworkCallback(callback) }
    }
}
