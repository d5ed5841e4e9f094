package com.elnedex.videogame.helper

/** Row of the customize fields list; the add row has no field of its own. */
data class EditCustomRow(
    var type: EditCustomRowType,
    var field: FieldItem = FieldItem()
)
