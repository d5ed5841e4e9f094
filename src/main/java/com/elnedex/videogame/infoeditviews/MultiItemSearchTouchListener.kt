/*
 * Callback receiving the adapter position of a long-pressed row.
 */
package com.elnedex.videogame.infoeditviews

interface MultiItemSearchTouchListener {
    fun itemLongTouch(position: Int)
}
