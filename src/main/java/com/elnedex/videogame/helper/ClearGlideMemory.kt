/*
 * Clears Glide's in-memory image cache for the given context.
 */
package com.elnedex.videogame.helper

import android.content.Context
import com.bumptech.glide.Glide

suspend fun clearGlideMemory(context: Context) {
  // Clear image cache
  Glide.get(context).clearMemory()

}
