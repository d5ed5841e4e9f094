/*
 * Subclassing TypeReference keeps the Map<String, Any> type argument visible to Jackson.
 */
package com.elnedex.videogame.main

import com.fasterxml.jackson.core.type.TypeReference

class MapTypeReference : TypeReference<Map<String, Any>>()
