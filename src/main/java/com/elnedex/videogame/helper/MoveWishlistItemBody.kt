/*
 * Clears the working item's wishlist flag on the server. Only after a SAVED reply does it store
 * the new timestamp, mirror the flag locally, save the item and refilter, returning "success"; any
 * other reply returns "failed".
 */
package com.elnedex.videogame.helper

import android.content.Context

object MoveWishlistItemBody {
    suspend operator fun invoke(context: Context): String {
        val saveData = CollectionData.createSaveData()
        saveData["wishlist"] = 0
        val resultMap = Network.callServer("https://www.itemvault.example/mobile/save_item_v2.php", saveData)
        return if (resultMap["result"].asString() == "SAVED")  {
            User.dataTimeStamp = resultMap["new_timestamp"].toString()
            workingItem["wishlist"] = 0
            CollectionData.saveItemLocally(context)
            CollectionData.applyFilters(false, context)
            "success"
        } else {
            "failed"
        }
    }
}
