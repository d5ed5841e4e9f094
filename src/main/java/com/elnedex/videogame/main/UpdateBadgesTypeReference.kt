/*
 * Jackson type token that lets JSON be read as Map<String, Any>.
 */
package com.elnedex.videogame.main

import com.fasterxml.jackson.core.type.TypeReference

class UpdateBadgesTypeReference : TypeReference<Map<String, Any>>()
