/*
 * Key selector returning a field item's sortSection for ordering a list.
 */
package com.elnedex.videogame.helper

object ConfigSortedInfoFieldItemsBySection : (FieldItem) -> Comparable<*> {
    override fun invoke(it: FieldItem): Comparable<*> = it.sortSection
}
