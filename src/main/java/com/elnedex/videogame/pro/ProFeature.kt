package com.elnedex.videogame.pro

// create a data object that manages elements to iterate over in the UI
data class ProFeature(val title: String, val accessory: AccessoryType, val permName: String, val inBeta: Boolean)
