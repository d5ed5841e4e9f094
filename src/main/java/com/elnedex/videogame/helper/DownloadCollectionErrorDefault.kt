/*
 * Shows a support dialog with the localized error title and collection-error message, for failures
 * where no result map is passed in.
 */
package com.elnedex.videogame.helper

import android.content.Context
import com.elnedex.videogame.R

suspend fun showDefaultDownloadError(context: Context) {
  // Show a generic error message
  val title   = context.getString(R.string.title_error)
  val message = context.getString(R.string.message_error_getting_collection)
  Helper.showSupportDialog(title, message, "Error Getting Collection", context = context)
}
