/*
 * Dismisses the loading dialog, then shows one of two alerts. If any values were collected, it
 * shows a titled summary ending with currencyTotals. Otherwise it shows a notice that explains the
 * Quantity and Estimated Value requirements.
 */
package com.elnedex.videogame.main

import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Helper

suspend fun MainActivity.showCollectionValueAlert(values: MutableList<String>, currencyTotals: String) {
    loadingDialog.dismissDialog()
    // An empty list means no item qualified, so the text in currencyTotals is left out.
    if (values.isNotEmpty()) {
        // The values list is only checked for emptiness; its entries never appear in the alert
        // text.
        Helper.showSimpleAlert(
            Config.displayName + " Estimated Value Total", "Shown are the values for your" +
                    " items. To be calculated into this list, an item's Quantity field needs to be 1 or " +
                    "greater and the Estimated Value field needs to be filled in.\n\n" + currencyTotals, this)
    }
    else {
        Helper.showSimpleAlert(
            "No Items", "You don't have any items with the Estimated Value field filled out in this collection. " +
                    "You also need to make sure your items have the Quantity field set to 1 or greater.", this)
    }
}
