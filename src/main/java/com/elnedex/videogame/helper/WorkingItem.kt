package com.elnedex.videogame.helper

/** Global working item, filled by Item. */
var workingItem: MutableMap<String, Any?> = mutableMapOf()
