/*
 * Callbacks for a tap and a long press on a history row, by position.
 */
package com.elnedex.videogame.infoeditviews

interface TextListTouchListener {
    fun itemSelected(position: Int)
    fun itemLongTouch(position: Int)
}
