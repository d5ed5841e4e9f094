package com.elnedex.videogame.helper

/** Row types for EditInfoRow and DefaultDataRow. */
enum class EditInfoRowType {
    IMAGE_CELL, DETAIL_CELL, SWITCH_CELL, RATING_CELL
}
