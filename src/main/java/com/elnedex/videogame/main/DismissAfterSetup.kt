/*
 * Runs Config.setupApp for this activity, then dismisses the loading dialog.
 */
package com.elnedex.videogame.main

import com.elnedex.videogame.helper.Config

suspend fun MainActivity.dismissAfterSetup() {
    Config.setupApp(this@dismissAfterSetup)
    loadingDialog.dismissDialog()
}
