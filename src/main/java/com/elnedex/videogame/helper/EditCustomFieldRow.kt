package com.elnedex.videogame.helper

/** Row of the edit custom field list: a header or name text, or the type/style of a field. */
data class EditCustomFieldRow(
    var type: RowType,
    var string: String? = null,
    var field: FieldItem? = null,
    var style: String? = null
)
