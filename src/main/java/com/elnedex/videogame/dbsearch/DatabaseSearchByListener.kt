/*
 * Callback that reports the position of the tapped search-by row.
 */
package com.elnedex.videogame.dbsearch

interface DatabaseSearchByListener {
    fun itemSelected(position: Int)
}
