/*
 * Callbacks that DefaultFieldDataAdapter fires when a row is tapped, rated or switched.
 */
package com.elnedex.videogame.settings

import com.elnedex.videogame.helper.FieldItem

interface DefaultFieldDataListener {
    fun itemSelected(fieldItem: FieldItem)
    fun ratingChanged(field: FieldItem, value: Int)
    fun switchToggled(field: FieldItem, value: Int)
}
