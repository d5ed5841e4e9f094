/*
 * Stores appType as the display name, then creates the account; only on success does it run
 * finishCreate on the main dispatcher.
 */
package com.elnedex.videogame.main

import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.setupAccount(appType: String) {
    Config.displayName = appType
    if (User.createAccount(this@setupAccount)) {
        withContext(Dispatchers.Main) {
            finishCreate()
        }
    }
}
