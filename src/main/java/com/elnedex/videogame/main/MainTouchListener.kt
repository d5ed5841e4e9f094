/*
 * Callback reporting a tapped or long-pressed list item by its position.
 */
package com.elnedex.videogame.main

interface MainTouchListener {
    fun itemSelected(position: Int)
    fun itemLongTouched(position: Int)
}
