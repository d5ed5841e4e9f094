/*
 * Maps a JSON value to true when Jackson reads it as the integer 1, as for 1 or true; 0, 2 and
 * false give false.
 */
package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

/** Deserializes true/false from JSON number or boolean. */
class JacksonBooleanDeserializer : JsonDeserializer<Boolean>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): Boolean {
        return p!!.valueAsInt == 1
    }
}
