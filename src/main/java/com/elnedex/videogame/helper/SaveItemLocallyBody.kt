/*
 * Stores the shared working item in the local database and counts it toward the item achievement
 * only when its id is not already present. It then refilters the current view and resets the
 * working item.
 */
package com.elnedex.videogame.helper

import android.content.Context
import com.elnedex.videogame.achievements.Achievements

object SaveItemLocallyBody {
    suspend operator fun invoke(context: Context) {
        val itemId = workingItem["id"].asInt()
        val db: AppDataBase = AppDataBase.getInstance(context)
        if (db.itemDao().getAll().none { it.itemId == itemId }) {
            Achievements.totalItems = Achievements.totalItems + 1
        }
        val item = CollectionRow(workingItem, itemId)
        db.itemDao().insert(item)
        val wishlist = CollectionData.isWishlist
        CollectionData.applyFilters(wishlist, context)
        workingItem = mutableMapOf()
    }
}
