/*
 * Callback the adapter uses to pass a tapped row's string back.
 */
package com.elnedex.videogame.infoeditviews.drilldown

interface SecondDrillDownListener {
    fun itemSelected(item: String)
}
