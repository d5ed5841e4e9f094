/*
 * Fetches an item by id with the current config's table prefix and display name, then opens
 * InfoActivity. The intent carries no extras, and the fetch is called first.
 */
package com.elnedex.videogame.adding

import android.content.Intent

import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Item
import com.elnedex.videogame.info.InfoActivity

suspend fun moveToItemViewCoroutine(activity: BarcodeScanActivity, itemId: Int) {
    val values: MutableMap<String, Any?> = mutableMapOf()
    values["id"] = itemId
    values["table_prefix"] = Config.configType
    values["display_name"] = Config.displayName
    Item.getItemFromServer(values)
    val iInfo = Intent(activity, InfoActivity::class.java)
    activity.startActivity(iInfo)
}
