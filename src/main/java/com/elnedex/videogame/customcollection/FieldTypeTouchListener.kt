/*
 * Callback receiving the field type a user tapped in a list.
 */
package com.elnedex.videogame.customcollection

interface FieldTypeTouchListener {
    fun itemSelected(item : CustomFieldType)
}
