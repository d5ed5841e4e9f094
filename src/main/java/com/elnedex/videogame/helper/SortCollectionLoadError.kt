package com.elnedex.videogame.helper

import android.content.Context
import com.elnedex.videogame.R

/**
 * A function to show an error message if there was a problem loading the user's videogame
 * collection.
 *
 * @param context [Context] from the calling Activity or Fragment.
 */
fun showCollectionLoadError(context: Context) {
    // Title and message come from resources, but the third argument is a fixed English literal and
    // is not localized.
    Helper.showSupportDialog(
        context.getString(R.string.title_error_missing_fields),
        context.getString(R.string.message_error_loading_collection),
        "Error Loading Collection", context = context
    )
}
