package com.elnedex.videogame.helper

import android.content.Context

/**
 * This checks the local database only, with no server call.
 */
suspend fun isDuplicate(context: Context, id: Int): Boolean {

  // Check if the item already exists in the database.
  val db = AppDataBase.getInstance(context)
  return db.itemDao().itemExists(id)
}
