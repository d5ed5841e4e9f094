/*
 * Reloads the recycler view first and only then dismisses the loading dialog.
 */
package com.elnedex.videogame.main

suspend fun MainActivity.reloadCollectionOnMain() {
    reloadRecyclerView()
    loadingDialog.dismissDialog()
}
