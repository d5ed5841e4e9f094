/*
 * Menu drawer row whose title, detail and id are read from map with asString.
 */
package com.elnedex.videogame.helper

data class MenuDrawerRow(var type: RowType, val map: Map<String, Any?>) {
    var title = map["title"].asString()
    var detail = map["detail"].asString()
    var id = map["id"].asString()
}
