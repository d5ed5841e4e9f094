/*
 * Callback giving the adapter position of the row just tapped.
 */
package com.elnedex.videogame.infoeditviews

interface SingleSelectTouchListener {
    fun itemSelected(position: Int)
}
