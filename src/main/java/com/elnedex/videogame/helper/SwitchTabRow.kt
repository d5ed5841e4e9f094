/*
 * A mutable data holder pairing a RowType with display name, icon name and custom flag.
 */
package com.elnedex.videogame.helper

data class SwitchTabRow(
    var type: RowType,
    var displayName: String = "",
    var iconName: String = "",
    var isCustom: Boolean = false
)
