/*
 * Jackson type token that lets a reader deserialize JSON into FieldItem.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.type.TypeReference

class ConfigFieldItemTypeReference : TypeReference<FieldItem>()
