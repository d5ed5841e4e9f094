/*
 * Jackson type token for reading JSON into a string-keyed map of nullable values.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.type.TypeReference

class ConfigLocalAppConfigTypeReference : TypeReference<Map<String, Any?>>()
