package com.elnedex.videogame.helper

/** Row types for InAppRow. */
enum class InAppRowType {
    /**
     * Reordering changes each constant's ordinal, and renaming changes its name.
     */
    STRING_CELL, SWITCH_CELL, HEADER_CELL
}
