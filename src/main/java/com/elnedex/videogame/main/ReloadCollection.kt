package com.elnedex.videogame.main

suspend fun MainActivity.reloadCollection() {
    reloadRecyclerView()
    // Dismissed only after reloadRecyclerView returns.
    loadingDialog.dismissDialog()
}
