/*
 * Keeps a Compose boolean state in step with whether the device is on Wi-Fi or Ethernet, as a
 * ConnectivityManager network callback. Changes in capabilities are read straight from the
 * network's own capabilities. When a network is lost, the state is worked out again from the
 * network that is active now.
 */
package com.lorleto.forte.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState

internal class OnWifiCallback(
    private val onWifi: MutableState<Boolean>,
    private val context: Context
) : ConnectivityManager.NetworkCallback() {
    override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
        // Ethernet counts the same as Wi-Fi here, so a wired connection also sets the state to
        // true.
        onWifi.value = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
    }
    /**
     * A lost network gives no capabilities to read, so the active network is queried again, and
     * this yields false when no network remains.
     */
    override fun onLost(network: Network) { onWifi.value = isOnWifiNow(context) }
}

/** Whether the active network is Wi-Fi or Ethernet now; no network counts as not. */
internal fun isOnWifiNow(context: Context): Boolean {
    val cm = context.getSystemService(ConnectivityManager::class.java) ?: return false
    val caps = cm.getNetworkCapabilities(cm.activeNetwork) ?: return false
    return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
}
