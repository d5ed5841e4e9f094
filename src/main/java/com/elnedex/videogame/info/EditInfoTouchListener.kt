/*
 * Callbacks the edit list fires for image-row taps and for detail-row taps and long presses.
 */
package com.elnedex.videogame.info

import com.elnedex.videogame.helper.FieldItem

interface EditInfoTouchListener {
    fun imageRowSelected()
    fun detailRowSelected(fieldItem: FieldItem)
    fun detailRowLongTouched(fieldItem: FieldItem)
}
