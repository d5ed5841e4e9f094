/*
 * Callbacks for tapping or long-pressing a collection row, or for requesting a custom one.
 */
package com.elnedex.videogame.switchtab

import com.elnedex.videogame.helper.SwitchTabRow

interface SwitchTouchListener {
    fun collectionSelected(switchRow: SwitchTabRow)
    fun collectionLongTouch(position: Int)
    fun createCustomSelected()
}
