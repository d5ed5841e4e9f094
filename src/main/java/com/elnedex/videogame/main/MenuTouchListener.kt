/*
 * Callback reporting which menu item was selected, identified by a string id.
 */
package com.elnedex.videogame.main

interface MenuTouchListener {
    fun menuItemSelected(id: String)
}
