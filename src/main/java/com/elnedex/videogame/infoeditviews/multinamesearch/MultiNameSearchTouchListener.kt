/*
 * Callbacks for a tap or long press on a name row, by position.
 */
package com.elnedex.videogame.infoeditviews.multinamesearch

interface MultiNameSearchTouchListener {
    fun itemSelected(position: Int)
    fun itemLongTouched(position: Int)
}
