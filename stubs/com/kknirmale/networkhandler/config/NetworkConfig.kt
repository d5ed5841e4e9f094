// Stand-in for com.kknirmale:networkhandler (not served here): tells its listeners when the
// default network comes and goes, from ConnectivityManager.registerDefaultNetworkCallback.
package com.kknirmale.networkhandler.config

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import com.kknirmale.networkhandler.listener.NetworkStateListener

class NetworkConfig private constructor(context: Context) {
    private val listeners = ArrayList<NetworkStateListener>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Last state reported by the system; null until the first report. */
    private var isConnected: Boolean? = null

    init {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) = report(true)
            override fun onLost(network: Network) = report(false)
        })
    }

    private fun report(connected: Boolean) {
        mainHandler.post {
            isConnected = connected
            listeners.toList().forEach { it.onNetworkStatusChanged(connected) }
        }
    }

    /** A listener added after the first report hears the current state at once. */
    fun addNetworkConnectivityListener(listener: NetworkStateListener) {
        listeners += listener
        isConnected?.let { listener.onNetworkStatusChanged(it) }
    }

    fun removeNetworkConnectivityListener(listener: NetworkStateListener) {
        listeners -= listener
    }

    companion object {
        private var instance: NetworkConfig? = null

        /** Creates the single instance on the first call; later calls do nothing. */
        @JvmStatic
        fun initNetworkConfig(context: Context) {
            if (instance == null) {
                instance = NetworkConfig(context.applicationContext)
            }
        }

        @JvmStatic
        fun getInstance(): NetworkConfig = checkNotNull(instance) { "initNetworkConfig was not called" }
    }
}
