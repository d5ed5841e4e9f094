/*
 * Shows a support dialog with the localized error title when fetching the collection fails, using
 * the result map's "message" entry or a fixed fallback.
 */
package com.elnedex.videogame.helper

import android.content.Context
import com.elnedex.videogame.R

suspend fun showDownloadCollectionError(resultMap: Map<*, *>, context: Context) {
  // Show error message
  val message: String = resultMap["message"].asString("An unknown error has occurred.")
  val title = context.getString(R.string.title_error)
  Helper.showSupportDialog(title, message, "Error Getting Collection", message, context)

}
