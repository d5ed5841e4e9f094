/*
 * Kinds of rows a settings list can show; used by SettingsRow.
 */
package com.elnedex.videogame.helper

enum class SettingsRowType {
    STRING_CELL,
    SWITCH_CELL,
    HEADER_CELL
}
