/*
 * Runs Config.setupApp on the calling coroutine's dispatcher, then calls reloadCollectionOnMain on
 * the main dispatcher.
 */
package com.elnedex.videogame.main

import com.elnedex.videogame.helper.Config
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.reloadCollectionTask() {

    Config.setupApp(this)
    withContext(Dispatchers.Main) {
        reloadCollectionOnMain()
    }

}
