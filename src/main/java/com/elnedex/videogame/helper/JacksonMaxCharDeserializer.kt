package com.elnedex.videogame.helper

import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonDeserializer

/** Deserializes an int, falling back to 500 when it is 0. */
class JacksonMaxCharDeserializer : JsonDeserializer<Int>() {
    override fun deserialize(p: JsonParser?, ctxt: DeserializationContext?): Int {
        val int = p!!.valueAsInt
        // Only 0 is replaced: 0 gives 500, while 120 stays 120 and negatives pass through.
        return if (int == 0) 500 else int
    }
}
