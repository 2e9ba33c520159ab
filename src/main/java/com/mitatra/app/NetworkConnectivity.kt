/*
 * Tracks whether the device's current default network has validated internet access and exposes
 * the result as Compose state. The state is computed once at construction. Between start() and
 * stop(), a default-network callback keeps it current. refresh() can re-query at any time, and
 * start() falls back to it when callback registration fails.
 */
package com.mitatra.app

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

class NetworkConnectivity(context: Context) {
    private val appContext = context.applicationContext
    private val connectivityManager =
        appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
    /**
     * This must stay below connectivityManager, because the initial checkOnline() runs during
     * construction and would see null (and report offline) if it were declared earlier.
     */
    val isOnline: MutableState<Boolean> = mutableStateOf(checkOnline())

    private var registered = false

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            refresh()
        }

        override fun onLost(network: Network) {
            refresh()
        }

        override fun onCapabilitiesChanged(network: Network, capabilities: NetworkCapabilities) {
            // Uses the capabilities pushed with the change directly instead of re-querying the
            // active network.
            isOnline.value = hasInternet(capabilities)
        }
    }

    fun start() {
        val cm = connectivityManager ?: return
        if (registered) return
        runCatching {
            cm.registerDefaultNetworkCallback(callback)
            registered = true
        }.onFailure {
            refresh()
        }
    }

    fun stop() {
        val cm = connectivityManager ?: return
        if (!registered) return
        runCatching { cm.unregisterNetworkCallback(callback) }
        registered = false
    }

    fun refresh() {
        isOnline.value = checkOnline()
    }

    private fun checkOnline(): Boolean {
        val cm = connectivityManager ?: return false
        return runCatching {
            val network = cm.activeNetwork ?: return false
            val caps = cm.getNetworkCapabilities(network) ?: return false
            hasInternet(caps)
        }.getOrDefault(false)
    }

    /**
     * Both flags are needed. A network behind a captive portal has INTERNET but not VALIDATED, so
     * it counts as offline.
     */
    private fun hasInternet(capabilities: NetworkCapabilities): Boolean =
        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}
