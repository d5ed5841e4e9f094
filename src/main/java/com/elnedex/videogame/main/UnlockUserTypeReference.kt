/*
 * Jackson type token for reading JSON into a Map<String, Any>.
 */
package com.elnedex.videogame.main

import com.fasterxml.jackson.core.type.TypeReference

class UnlockUserTypeReference : TypeReference<Map<String, Any>>() {}
