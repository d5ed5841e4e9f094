/*
 * Callbacks for a tapped row position and for a separate cant-find choice.
 */
package com.elnedex.videogame.dbsearch

interface DatabaseSearchTouchListener {
    fun itemSelected(position: Int)
    fun cantFindSelected()
}
