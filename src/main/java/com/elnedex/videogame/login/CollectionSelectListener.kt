package com.elnedex.videogame.login

import com.elnedex.videogame.helper.CollectionSelectRow

/**
 * Called with the collection the user picked.
 */
interface CollectionSelectListener {
    fun itemSelected(item: CollectionSelectRow)
}
