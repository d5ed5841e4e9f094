/*
 * Finishes creation by calling completeCreate with false as its argument.
 */
package com.elnedex.videogame.main

suspend fun MainActivity.finishCreate() {
    completeCreate(false)
}
