/*
 * Jackson type token that keeps Map<String, Any> for generic deserialization calls.
 */
package com.elnedex.videogame.main

import com.fasterxml.jackson.core.type.TypeReference

class UpdateBadgesLambdaTypeReference : TypeReference<Map<String, Any>>() {}
