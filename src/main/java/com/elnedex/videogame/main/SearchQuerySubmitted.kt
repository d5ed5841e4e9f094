/*
 * Searches immediately on submit, passing false for the backspace flag.
 */
package com.elnedex.videogame.main

suspend fun MainActivity.searchQuerySubmitted(query: String) {
    doSearch(query, false)
}
