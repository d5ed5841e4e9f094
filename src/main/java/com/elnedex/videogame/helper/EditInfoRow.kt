package com.elnedex.videogame.helper

/** Row with a type and its field; the field defaults to an empty FieldItem. */
data class EditInfoRow(
    var type: EditInfoRowType,
    var field: FieldItem = FieldItem()
)
