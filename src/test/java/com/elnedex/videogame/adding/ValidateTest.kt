/*
 * Tests, under Robolectric, that a text decoded on the Books scan screen either opens the item
 * screen with the book found for it or shows an alert titled Invalid. Each test starts from a new
 * Books account on TestServer. It then calls the scan helper, which hands the text straight to the
 * BarcodeView callback the scan activity registered and skips the camera. The outcome is awaited
 * by polling with waitUntil, either for a started activity on the scanner's shadow or for the
 * latest dialog's title.
 */
package com.elnedex.videogame.adding

import android.app.Dialog
import android.widget.TextView
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.info.InfoActivity
import com.elnedex.videogame.waitUntil
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The ISBN rules of Validate on the Books scan: an ISBN-10 is checked, then looked up as its ISBN-13. */
@RunWith(RobolectricTestRunner::class)
class ValidateTest {

    @Before
    fun setUp() {
        // Runs before each test, so every scan is looked up against a newly created Books account.
        TestServer.newAccount("Books")
    }

    @Test
    fun isbn10ScanFindsTheBookByItsIsbn13() {
        val scanner = scan("0000000019")
        // The lookup finishes asynchronously, so this polls for a started activity; peek leaves it
        // queued for the next line to take.
        waitUntil("item view") { shadowOf(scanner).peekNextStartedActivity() != null }
        assertEquals(InfoActivity::class.java.name, shadowOf(scanner).nextStartedActivity.component!!.className)
        // workingItem holds the item the scan screen handed to the item view, so its title shows
        // which book the lookup matched.
        assertEquals("A Field Guide to Small Weather", workingItem["title"])
    }

    @Test
    fun isbn10EndingInXWithAWrongCheckDigitAsksForTheIsbn() {
        scan("000000005X")
        // The safe cast keeps the condition false while no dialog exists yet, instead of throwing,
        // so the poll simply retries.
        waitUntil("refusal") {
            (ShadowDialog.getLatestDialog() as? Dialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString() == "Invalid"
        }
    }

    /** Hands the decoded text to the callback the scan screen registered, as the camera does. */
    private fun scan(text: String): BarcodeScanActivity {
        // setup() takes the activity through create, start and resume, so the barcode view and its
        // callback exist before the callback is read.
        val scanner = Robolectric.buildActivity(BarcodeScanActivity::class.java).setup().get()
        scanner.beepManager.isBeepEnabled = false
        // The callback is a private field of BarcodeView, so reflection reads it from the inner
        // view held by scanner.barcodeView.
        val field = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        (field.get(scanner.barcodeView.barcodeView) as BarcodeCallback)
            .barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.CODE_128), null))
        return scanner
    }
}
