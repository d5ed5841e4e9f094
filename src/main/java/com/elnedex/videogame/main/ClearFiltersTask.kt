/*
 * Shows a loading dialog, clears the filters for the current list, reloads the recycler view, then
 * dismisses the dialog.
 */
package com.elnedex.videogame.main

import com.elnedex.videogame.R
import com.elnedex.videogame.helper.CollectionData

    internal suspend fun MainActivity.clearFiltersTask() {

        loadingDialog.showLoadingDialog(getString(R.string.loading_dialog_clearing_filters))
        CollectionData.clearFilters(this, CollectionData.isWishlist)
        reloadRecyclerView()
        loadingDialog.dismissDialog()

}
