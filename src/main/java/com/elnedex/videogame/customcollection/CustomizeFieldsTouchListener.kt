/*
 * Callbacks the fields adapter raises for row moves, edit, delete and add taps.
 */
package com.elnedex.videogame.customcollection

import com.elnedex.videogame.helper.FieldItem

interface CustomizeFieldsTouchListener {

    fun itemMoved()
    fun editItemSelected(fieldItem: FieldItem)
    fun deleteSelected(position: Int)
    fun addItemSelected()
}
