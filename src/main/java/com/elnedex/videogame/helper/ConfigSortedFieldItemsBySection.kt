/*
 * Key selector giving a field item's sortSection, usable as a sort key.
 */
package com.elnedex.videogame.helper

object ConfigSortedFieldItemsBySection : (FieldItem) -> Comparable<*> {
    override fun invoke(it: FieldItem): Comparable<*> = it.sortSection
}
