/*
 * Callback the adapter uses to hand a long-pressed audio row back.
 */
package com.elnedex.videogame.infoeditviews.drilldown

import com.elnedex.videogame.helper.AudioRow

interface FirstDrillDownTouchListener {
    fun itemLongTouched(item: AudioRow)
}
