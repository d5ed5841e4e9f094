/*
 * Callback receiving the adapter position of a clicked country row.
 */
package com.elnedex.videogame.infoeditviews

interface CountrySelectTouchListener {
    fun itemSelected(position: Int)
}
