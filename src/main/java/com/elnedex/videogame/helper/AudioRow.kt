/*
 * Holds a row type plus language, format and id, which default to empty strings and 0.
 */
package com.elnedex.videogame.helper

data class AudioRow(var type: RowType, var language:String = "", var format:String = "", var id:Int = 0) {

}
