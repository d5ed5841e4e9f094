/*
 * Callback taking a row position; CustomizeDataFieldsActivity's version flips that row's
 * shouldShow.
 */
package com.elnedex.videogame.settings

interface CustomizeDataFieldTouchListener {
    fun itemSelected(position: Int)
}
