/*
 * Holds one custom field type's text attributes, each read from a string-keyed map through
 * asString, plus an image id passed in separately.
 */
package com.elnedex.videogame.customcollection

import com.elnedex.videogame.helper.asString

import java.io.Serializable

class CustomFieldType(item: Map<String, Any>, imageId: Int): Serializable {

    var name = item["name"].asString()
    var description = item["description"].asString()
    var image = imageId
    var view = item["view"].asString()
    var defaultStyle = item["default_style"].asString()
    var columnName = item["column_name"].asString()
}
