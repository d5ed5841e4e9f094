/*
 * Declares one callback that receives the position of a selected item.
 */
package com.elnedex.videogame.settings

interface CellDataTouchListener {
    fun itemSelected(position: Int)
}
