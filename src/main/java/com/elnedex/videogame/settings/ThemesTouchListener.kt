/*
 * Callback through which ThemesAdapter reports the adapter position of a tapped theme row.
 */
package com.elnedex.videogame.settings

interface ThemesTouchListener {
    fun itemSelected(position: Int)
}
