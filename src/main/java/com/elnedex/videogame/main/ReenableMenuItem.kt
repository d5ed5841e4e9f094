/*
 * Suspends for half a second, then enables the menu item again.
 */
package com.elnedex.videogame.main

import android.view.MenuItem
import kotlinx.coroutines.delay

suspend fun MenuItem.reenableMenuItem() {
    delay(500)
    this.isEnabled = true
}
