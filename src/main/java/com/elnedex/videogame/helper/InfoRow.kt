package com.elnedex.videogame.helper

/** Row with a type and its field; the field defaults to an empty FieldItem. */
data class InfoRow(
    var type: InfoRowType,
    var field: FieldItem = FieldItem()
)
