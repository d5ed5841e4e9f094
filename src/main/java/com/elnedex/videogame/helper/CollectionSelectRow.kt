/*
 * Holds one selectable row's type plus its display and icon names.
 */
package com.elnedex.videogame.helper

data class CollectionSelectRow(var rowType: RowType, var displayName: String = "", var iconName: String = "")
