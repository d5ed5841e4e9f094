/*
 * Holds one mutable row describing a purchase option; every field but type has a default.
 */
package com.elnedex.videogame.helper

data class InAppPurchasesRow(
    var type: RowType,
    var name: String = "",
    var configType: String = "",
    var configId: Int = 0,
    var inAppPurchaseId: String = "",
    var freeItems: Int = 0,
    var purchased: Boolean = false
)
