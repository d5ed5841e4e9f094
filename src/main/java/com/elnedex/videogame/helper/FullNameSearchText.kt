/*
 * Builds a first-middle-last name string from a map and condenses its whitespace for name
 * comparisons.
 */
package com.elnedex.videogame.helper

object FullNameSearchText : (Map<String, Any?>) -> CharSequence {
    override fun invoke(it: Map<String, Any?>): CharSequence {
        val comparisonTarget = "${it["first"].asString()} ${it["middle"].asString()} ${it["last"].asString()}"
        return comparisonTarget.trimAndCondenseWhitespaces()
    }
}
