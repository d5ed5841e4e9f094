/*
 * Sends the purchase data to the server. On a PASS result it stores the purchases as JSON on User,
 * and also sets User.unlimited when buyAll is true. On both outcomes it dismisses the loading
 * dialog and shows a success or error alert on the main thread, so that dialog is expected to be
 * showing already.
 */
package com.elnedex.videogame.main

import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Saves the purchased tier to the server
internal suspend fun MainActivity.unlockUserTask(dataToSendAnother: MutableMap<String, Any?>,
                                                         purchases: MutableMap<String, Any>,
                                                         buyAll: Boolean) {

    // Now save it online
    val responseMessage = Network.callServer("https://www.gametracker.example/mobile/save_user_tier.php", dataToSendAnother)
    // The cast throws ClassCastException if the server response is not a map.
    val responseJSON = responseMessage as Map<*, *>

    // Because of toString, a missing result compares as "null" and takes the error branch.
    if(responseJSON["result"].toString() == "PASS") {

        // Save locally
        User.purchases = ObjectMapper().writeValueAsString(purchases)
        if(buyAll) {
            User.unlimited = true
        }

        // Alert the user this was successful
        CoroutineScope(Dispatchers.Main).launch {
            loadingDialog.dismissDialog()
            Helper.showSimpleAlert("You're Unlocked!", "Thank you for being a loyal customer.", this@unlockUserTask)
        }

    } else {
        CoroutineScope(Dispatchers.Main).launch {
            loadingDialog.dismissDialog()
            Helper.showSimpleAlert("Error", "We encountered an error trying to save your purchase to the server. Please contact us if this continues to happen.", this@unlockUserTask)
        }
    }

}
