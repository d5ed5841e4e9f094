/*
 * Callback receiving the display name of a tapped contact row.
 */
package com.elnedex.videogame.infoeditviews

interface LoanedToTouchListener {
    fun itemSelected(name: String)
}
