/*
 * Shows a "Delete Failed" alert with the result map's "message" entry or a fixed retry request.
 */
package com.elnedex.videogame.helper

import android.content.Context

suspend fun showDeleteFailure(resultMap: Map<*, *>, context: Context) {
    // Show error message
    val message = resultMap["message"].asString("An error occurred while trying to delete this item, please try again.")
    Helper.showSimpleAlert("Delete Failed", message, context)
}
