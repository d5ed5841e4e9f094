package com.elnedex.videogame.customcollection

/**
 * Three callbacks; only nameChanged carries data, the new name.
 */
interface TouchListener {
    fun typeSelected()
    fun styleSelected()
    fun nameChanged(name: String)
}
