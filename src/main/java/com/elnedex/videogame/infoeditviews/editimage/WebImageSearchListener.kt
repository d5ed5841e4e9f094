package com.elnedex.videogame.infoeditviews.editimage

/**
 * Callback through which the grid adapter reports the tapped image URL.
 */
interface WebImageSearchListener {
    fun imageSelected(url: String)
}
