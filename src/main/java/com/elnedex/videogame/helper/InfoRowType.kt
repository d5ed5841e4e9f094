/*
 * Declares the nine cell kinds an InfoRow can take.
 */
package com.elnedex.videogame.helper

/** Row types for InfoRow. */
enum class InfoRowType {
    HEADER_CELL, DETAIL_CELL, DELETE_CELL, STAR_RATING_CELL,
    DESCRIPTION_CELL, DATE_ADDED_CELL, SPACER_CELL, MULTI_CELL, MOVE_CELL
}
