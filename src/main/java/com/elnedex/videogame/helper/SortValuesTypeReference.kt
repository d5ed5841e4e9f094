/*
 * Jackson TypeReference for reading a Map with String keys and any values.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.type.TypeReference

class SortValuesTypeReference : TypeReference<Map<String, *>>()
