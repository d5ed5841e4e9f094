/*
 * Callback that receives a chosen item as a map from string keys to values.
 */
package com.elnedex.videogame.dbsearch

interface ItemSelectListener {
    fun itemSelected(selectedItem: Map<String, Any>)
}
