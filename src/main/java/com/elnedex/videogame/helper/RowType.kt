/*
 * Kinds of rows a list can show; used by ListRow and MenuDrawerRow.
 */
package com.elnedex.videogame.helper

enum class RowType {
    HEADER,
    FOOTER,
    IMAGE_CELL,
    STRING_CELL,
    CHECKED_CELL,
    DETAIL_CELL,
    COLLECTION_CELL,
    SUBTITLE_CELL,
    DB_ITEM_CELL,
    DB_FOOTER_CELL,
    FAQ_ROW,
    EDIT_TEXT_CELL,
    SORT_DIRECTION,
    SECTION_HEADER
}
