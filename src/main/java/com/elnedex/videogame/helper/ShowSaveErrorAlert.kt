/*
 * Shows a "Saving Error" alert with the reply's "message" entry, passing a generic text as the
 * asString fallback.
 */
package com.elnedex.videogame.helper

import android.content.Context

object ShowSaveErrorAlert {
    suspend operator fun invoke(resultMap: Map<String, Any?>, context: Context) {
        val errorMessage: String = resultMap["message"].asString("There was an error saving your item. Please try again.")
        Helper.showErrorAlert("Saving Error", errorMessage, context)
    }
}
