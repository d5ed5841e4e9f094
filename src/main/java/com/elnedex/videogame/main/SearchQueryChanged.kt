/*
 * Waits one second before searching; cancelling the coroutine during the wait skips the search.
 */
package com.elnedex.videogame.main

import kotlinx.coroutines.delay

suspend fun MainActivity.searchQueryChanged(searchQuery: String, backspacePressed: Boolean) {
    delay(1000)
    doSearch(searchQuery, backspacePressed)
}
