/*
 * Callback the adapter calls with a row's string on each checkbox click.
 */
package com.elnedex.videogame.infoeditviews

interface MultiSelectListener {
    fun itemSelected(item: String)
}
