/*
 * Key selector returning a field item's sortOrder for ordering a list.
 */
package com.elnedex.videogame.helper

object ConfigSortedInfoFieldItemsByOrder : (FieldItem) -> Comparable<*> {
    override fun invoke(it: FieldItem): Comparable<*> = it.sortOrder
}
