/*
 * Callback that passes the chosen field style as a string.
 */
package com.elnedex.videogame.customcollection

interface FieldStyleTouchListener {
    fun itemSelected(item: String)
}
