/*
 * Callback with a tapped row's title and its new checked state.
 */
package com.elnedex.videogame.infoeditviews.drilldown

interface ThirdDrillDownListener {
    fun itemSelected(title: String, isChecked: Boolean)
}
