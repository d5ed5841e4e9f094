/*
 * Callbacks reporting which row position was tapped or long-pressed.
 */
package com.elnedex.videogame.infoeditviews

interface SingleItemSearchTouchListener {
    fun itemSelected(position: Int)
    fun itemLongTouch(position: Int)
}
