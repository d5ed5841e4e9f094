package com.elnedex.videogame.helper

/** Row types for EditCustomRow. */
enum class EditCustomRowType {
    EDIT_CELL, ADD_CELL
}
