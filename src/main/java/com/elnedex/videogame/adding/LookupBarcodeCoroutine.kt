/*
 * Shows a loading dialog while it checks the network and the item limit, then hands a normalised
 * barcode to continueLookupBarcode. When offline, the dialog only opens and closes.
 */
package com.elnedex.videogame.adding

import android.content.Intent

import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.inapp.UnlockUnlimitedActivity

suspend fun lookupBarcodeCoroutine(activity: BarcodeScanActivity, barcode: String) {
    val loadingDialog = LoadingDialog(activity)
    loadingDialog.showLoadingDialog("Loading...")
    if (Network.onlineCheck(activity)) {
        // At or past the allowed count without unlimited, the upgrade screen opens instead of a
        // lookup.
        if (CollectionData.collectionCount >= Helper.totalAllowedItemCountForConfig() && !User.unlimited) {
            val upgradeIntent = Intent(activity, UnlockUnlimitedActivity::class.java)
            activity.startActivity(upgradeIntent)
        } else {
            var thisBarcode = barcode
            // A 13-digit "0012345678905" loses one zero and becomes "012345678905"; 12-character
            // codes stay as they are.
            if (thisBarcode.length != 12) {
                thisBarcode = thisBarcode.removePrefix("0")
            }
            activity.continueLookupBarcode(thisBarcode)
        }
    }
    loadingDialog.dismissDialog()
}
