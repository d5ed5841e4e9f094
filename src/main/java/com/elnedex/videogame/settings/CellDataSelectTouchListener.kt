/*
 * Callback that receives the field item chosen in the cell-data picker list.
 */
package com.elnedex.videogame.settings

import com.elnedex.videogame.helper.FieldItem

interface CellDataSelectTouchListener {
    fun itemSelected(fieldItem: FieldItem)
}
