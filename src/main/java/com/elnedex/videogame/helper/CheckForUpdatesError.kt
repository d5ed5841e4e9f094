/*
 * Shows a support dialog for a failed update check, with the result map's "message" entry (or a
 * fixed fallback) and the localized error title.
 */
package com.elnedex.videogame.helper

import android.content.Context
import com.elnedex.videogame.R

suspend fun showUpdateCheckError(resultMap: Map<*, *>, context: Context) {
  // Show error message
  val message: String = resultMap["message"].asString("An unknown error has occurred.")
  val title = context.getString(R.string.title_error)
  Helper.showSupportDialog(title, message, "Error Checking For Updates", message, context)
}
