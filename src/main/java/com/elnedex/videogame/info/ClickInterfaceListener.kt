/*
 * Callbacks a host implements for field, image, edit, share, move and delete actions.
 */
package com.elnedex.videogame.info

import com.elnedex.videogame.helper.FieldItem

interface ClickInterfaceListener {
    fun clickedItem(fieldItem: FieldItem)
    fun clickedImage(url: String)
    fun clickedEdit()
    fun clickedShare()
    fun clickedMove()
    fun clickedDelete()
}
