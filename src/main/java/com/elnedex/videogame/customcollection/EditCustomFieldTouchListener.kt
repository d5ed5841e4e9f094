/*
 * Callbacks for picking a field's type or style and for renaming it.
 */
package com.elnedex.videogame.customcollection

interface EditCustomFieldTouchListener {
    fun typeSelected()
    fun styleSelected()
    fun nameChanged(name: String)
}
