// Stand-in for com.kknirmale:networkhandler (not served here): the listener MainActivity
// implements.
package com.kknirmale.networkhandler.listener

interface NetworkStateListener {
    /** Never called by this stand-in: it does not measure speed. */
    fun onNetworkSpeedChanged(speedType: Int)

    fun onNetworkStatusChanged(isConnected: Boolean)
}
