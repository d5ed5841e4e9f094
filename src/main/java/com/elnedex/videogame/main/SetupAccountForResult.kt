/*
 * Follows the same steps as setupAccount, except that a successful account creation runs
 * dismissAfterSetup on the main dispatcher; a failure does nothing.
 */
package com.elnedex.videogame.main

import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.User
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun MainActivity.setupAccountForResult(appType: String) {
    Config.displayName = appType
    if (User.createAccount(this@setupAccountForResult)) {
        withContext(Dispatchers.Main) {
            dismissAfterSetup()
        }
    }
}
