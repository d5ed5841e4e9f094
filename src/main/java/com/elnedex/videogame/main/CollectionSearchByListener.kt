/*
 * Receives the chosen FieldItem; CollectionSearchByActivity saves its column name, then closes.
 */
package com.elnedex.videogame.main

import com.elnedex.videogame.helper.FieldItem

interface CollectionSearchByListener {
    fun itemSelected(item: FieldItem)
}
