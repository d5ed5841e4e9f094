/*
 * Shows an error alert that lists each missing field on its own line, followed by a request to
 * complete them.
 */
package com.elnedex.videogame.helper

import android.content.Context

object ShowMissingDataAlert {
    suspend operator fun invoke(requiredDataMissing: MutableList<String>, context: Context) {
        val message = "\n" + requiredDataMissing.joinToString("\n") + "\n\nPlease enter all required data before saving"
        Helper.showErrorAlert("Required Data Missing", message, context)
    }

}
