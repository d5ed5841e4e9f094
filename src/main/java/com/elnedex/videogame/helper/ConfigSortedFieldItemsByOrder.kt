/*
 * Key selector giving a field item's sortOrder, usable as a sort key.
 */
package com.elnedex.videogame.helper

object ConfigSortedFieldItemsByOrder : (FieldItem) -> Comparable<*> {
    override fun invoke(it: FieldItem): Comparable<*> = it.sortOrder
}
