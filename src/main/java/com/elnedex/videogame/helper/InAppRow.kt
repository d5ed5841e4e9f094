/*
 * Wraps a row map, reading its title, detail, amount and other keys into mutable properties once
 * at construction; reassigning them leaves the map unchanged.
 */
package com.elnedex.videogame.helper

data class InAppRow(
    var type: InAppRowType,
    val map: Map<String, Any?>
) {
    var title: String = asString(map["title"])
    var detail: String = asString(map["detail"])
    var amount: String = asString(map["amount"])
    var purchaseName: String = asString(map["purchaseName"])
    var config: String = asString(map["config"])
    var configID: Int = asInt(map["configID"])
    var id: String = asString(map["id"])
}
