package com.elnedex.videogame.main

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Coach Mark Closing Listener
internal class CoachMarkFinishListener(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(finished: Boolean) {
        // It completed. Do a Notifications request
        CoroutineScope(Dispatchers.IO).launch {
            // Launched in its own scope so invoke returns immediately while the request waits for
            // the user.
            requestNotificationPermission()
        }
    }
}
