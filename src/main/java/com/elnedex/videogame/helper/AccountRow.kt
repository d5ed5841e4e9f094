/*
 * Holds a row type, with title, detail and id read from the map's matching keys.
 */
package com.elnedex.videogame.helper

data class AccountRow(var type: RowType, val map: Map<String, Any>) {

    var title: String = map["title"].asString()
    var detail: String = map["detail"].asString()
    var id: String = map["id"].asString()

}
