/*
 * Renumbers the working field items and posts each item's order, required flag, view, name and id
 * to the server. On a SAVED reply it stores the server time and downloads the config file again. A
 * rejected save returns the server's message; otherwise the result is "success" or "failed".
 */
package com.elnedex.videogame.helper

import android.content.Context

import io.paperdb.Paper

suspend fun saveConfigChanges(context: Context): String {
    // Sort order is rewritten from list position, so the item at index 0 is sent with sortOrder 0.
    for ((workingIndex, fieldItem) in Config.workingFieldItems.withIndex()) {
        fieldItem.sortOrder = workingIndex
    }

    val parameters = mutableMapOf<String, Any?>()
    val fieldsArray = mutableListOf<Map<String, Any?>>()
    for (fieldItem in Config.workingFieldItems) {
        val fieldsDictionary = mutableMapOf<String, Any?>()
        fieldsDictionary["sort_order"] = fieldItem.sortOrder
        // The title column is always sent as required, whatever its own flag says.
        fieldsDictionary["required"] = if (fieldItem.columnName == "title") 1 else fieldItem.required
        fieldsDictionary["view"] = fieldItem.viewType
        fieldsDictionary["field_name"] = fieldItem.fieldName
        fieldsDictionary["id"] = fieldItem.fieldId
        fieldsArray.add(fieldsDictionary)
    }
    parameters["fields"] = fieldsArray
    parameters["user_id"] = User.user_id

    val response = Network.callServer(
        urlString = Constants.url + "/update_config_custom_order.php",
        parameters = parameters
    )

    if (response["result"].asString() != "SAVED") {
        return response["message"].asString("No Message")
    }

    Paper.book().write("server_datetime", response["server_datetime"].asString())

    val result = Config.downloadConfigFile(context)
    // An empty download result counts as failure even though the save succeeded.
    return if (result.isNotEmpty()) "success" else "failed"
}
