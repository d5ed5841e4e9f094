/*
 * Jackson type token that keeps the generic type List<Map<String, Any>> for deserialization.
 */
package com.elnedex.videogame.main

import com.fasterxml.jackson.core.type.TypeReference

class MenuDrawerTypeReference : TypeReference<List<Map<String, Any>>>() {}
