/*
 * Tap and long-press callbacks for the image slot grid.
 */
package com.elnedex.videogame.infoeditviews.editimage

interface ImageSelectListener {
    fun imageSelected(url: String, selectedIndex: Int)
    fun imageLongClick(position: Int)
}
