package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.type.TypeReference

/**
 * Simple class for instantiating a [TypeReference] of 'Map<String, Any?>' for use when sorting
 * the collection.
 */
class SortCollectionMapType4 : TypeReference<Map<String, Any?>>()
