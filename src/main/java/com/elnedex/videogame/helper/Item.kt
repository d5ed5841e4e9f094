/*
 * Fills the shared workingItem map, either from a server lookup's first result or from a given
 * title and barcode, then overlays stored default fields from Paper. Both paths set the wishlist
 * flag from CollectionData before addDefaultData runs, so a stored default with a wishlist key
 * would win. reportImage asks for confirmation, sends the item id and image reference off the main
 * thread, then shows the outcome on the main thread.
 */
package com.elnedex.videogame.helper

import android.content.Context
import com.elnedex.videogame.R
import io.paperdb.Paper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Item helper: load from server or create a new item, add defaults from Paper. */
object Item {
    /** Loads the item from the server and makes the first result the working item. */
    suspend fun getItemFromServer(dataToSend: Map<String, Any?>) {
        // Only a PASS result with a non-empty items list changes the working item; any other reply
        // leaves it as it was.
        val result = Network.callServer("https://www.itemvault.example/mobile/get_id_result.php", dataToSend)
        if (asString(result["result"]) == "PASS") {
            val items = asMapList(result["items"])
            if (items.isNotEmpty()) {
                // Replaces the whole map with a mutable copy of the first item, dropping keys of
                // the previous working item; further items are ignored.
                workingItem = items[0].toMutableMap()
                workingItem["wishlist"] = CollectionData.isWishlist.toInt()
                addDefaultData()
            }
        }
    }

    /** Fills the working item with the title, optional barcode and default data. */
    fun createNewItem(title: String, barcode: String = "") {
        // Writes into the existing map without clearing it, so other fields of a previous working
        // item remain.
        workingItem["barcode"] = barcode
        workingItem["title"] = title
        workingItem["wishlist"] = CollectionData.isWishlist.toInt()
        addDefaultData()
    }

    suspend fun reportImage(imageUrl: String, context: Context) {
        val title = context.getString(R.string.report_title)
        val message = context.getString(R.string.report_message)
        val yes = context.getString(R.string.button_yes)
        val no = context.getString(R.string.button_no)
        Helper.showDialog(title, message, yes, no, context) { yesSelected ->
            if (yesSelected) {
                val loadingDialog = LoadingDialog(context)
                loadingDialog.showLoadingDialog("", 500)

                // The new scope is tied to no lifecycle; the dialog calls switch back to Main
                // because dialogs need the UI thread.
                CoroutineScope(Dispatchers.IO).launch {
                    val dataToSend = mutableMapOf<String, Any>(
                        "table_prefix" to Config.configType,
                        "item_id" to asString(workingItem["id"]),
                        "image_number" to imageUrl
                    )
                    val result = Network.callServer("https://www.itemvault.example/mobile/save_bad_image_report.php", dataToSend)
                    withContext(Dispatchers.Main) {
                        // Dismissed before either alert, whatever the result.
                        loadingDialog.dismissDialog()
                        if (asString(result["result"]) == "PASS") {
                            val title = context.getString(R.string.report_title)
                            val message = context.getString(R.string.report_thanks_message)
                            Helper.showSimpleAlert(title, message, context)
                        } else {
                            val title = context.getString(R.string.error)
                            val message = context.getString(R.string.report_error_message)
                            Helper.showSimpleAlert(title, message, context)
                        }
                    }
                }
            }
        }
    }

    fun addDefaultData() {
        val defaultDataDefault = mutableMapOf<String, Any?>("quantity" to 1)
        // Reads defaults saved under the display name key; when nothing is stored or the read
        // gives null, quantity 1 is the only default.
        val defaultData = Paper.book().read<MutableMap<String, Any?>>(
            Config.displayName + "_default_field_data",
            defaultDataDefault
        ) ?: defaultDataDefault
        // Each default overwrites any value already present under the same key, including values
        // from the server.
        defaultData.entries.forEach { (key, value) ->
            workingItem[key] = value
        }
    }
}
