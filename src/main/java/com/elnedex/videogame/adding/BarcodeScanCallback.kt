/*
 * Turns each decoded barcode into a lookup on the scan activity, reading and writing its lastText,
 * previousScan and barcodeType fields. With ext on, a scan is used only when it has a 5- or
 * 2-digit add-on allowed by ext5on or ext2on. With ext off, the plain text is looked up directly.
 */
package com.elnedex.videogame.adding

import com.google.zxing.BarcodeFormat
import com.google.zxing.ResultMetadataType
import com.google.zxing.ResultPoint
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Validate
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult

internal class BarcodeScanCallback constructor(private val activity: BarcodeScanActivity) : BarcodeCallback {
    override fun barcodeResult(result: BarcodeResult) {
        // Null text is dropped, and so is a repeat of the last plain scan.
        if (result.text == null || result.text == activity.lastText) {
            return
        }
        activity.barcodeType = when (result.barcodeFormat) {
            BarcodeFormat.CODE_39 -> "code39"
            BarcodeFormat.CODE_128 -> "code128"
            BarcodeFormat.QR_CODE -> "qr"
            else -> ""
        }

        // If ext is on but there is no metadata, neither branch runs and the scan is ignored.
        if (result.resultMetadata != null && activity.ext) {
            // UPC/EAN add-on digits
            val extension = result.resultMetadata[ResultMetadataType.UPC_EAN_EXTENSION]
            activity.lastText = ""
            // A missing add-on gives "null" from toString(), which has length 4, so the scan falls
            // to the resume branch.
            if (activity.ext && activity.ext5on && extension.toString().length == 5 || activity.ext && activity.ext2on && extension.toString().length == 2) {
                val thisScan = result.text + extension
                // One leading zero is removed unless the code is 12 characters, so "0123456789012"
                // becomes "123456789012".
                val trimmedScan = if (thisScan.length != 12) thisScan.removePrefix("0") else thisScan
                if (trimmedScan == activity.previousScan) {
                    return
                }
                // The validity check only blocks formats other than QR, Code 39 and Code 128.
                if (!Validate.isValidBarcode(thisScan, activity.ext) && activity.barcodeType != "qr" && activity.barcodeType != "code39" && activity.barcodeType != "code128") {
                    activity.previousScan = ""
                } else {
                    // Scanning is paused around the beep and the lookup, then resumed.
                    activity.onPause()
                    activity.barcodeView.setStatusText(result.text + " " + extension)
                    activity.beepManager.playBeepSoundAndVibrate()
                    activity.lookupBarcode(thisScan)
                    activity.onResume()
                }
            } else {
                activity.onResume()
            }
        } else if (!activity.ext) {
            activity.lastText = result.text
            if (activity.qrOn) {
                activity.barcodeView.setStatusText("QR: " + result.text)
            } else {
                activity.barcodeView.setStatusText(result.text)
            }
            activity.beepManager.playBeepSoundAndVibrate()
            var scannedCode = result.text!!
            // UPC-E codes are expanded to UPC-A before the lookup.
            if (result.barcodeFormat == BarcodeFormat.UPC_E) {
                scannedCode = Validate.convertUPCEtoUPCA(scannedCode)
            }
            // In ISBN mode the code goes to checkISBN instead of lookupBarcode.
            if (Config.typeOfCode == "isbn") {
                activity.checkISBN(scannedCode)
            } else {
                activity.lookupBarcode(scannedCode)
            }
        }
    }
    override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
}
