/*
 * Robolectric tests of BarcodeScanActivity against the stub server's catalogue, each with a fresh
 * anonymous account. Scans are fed through BarcodeView's private callback field, so the screen's
 * real handling runs without a camera. Each test follows what the scanner does next: start
 * InfoActivity, EditInfoActivity or DatabaseItemSelectActivity, show an alert, or save in bulk.
 * The outcome is checked through the started intent, the shown dialog or the collection from
 * get_user_collection.php. The helpers read Robolectric's shadows and wait where the app works in
 * the background.
 */
package com.elnedex.videogame.adding

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.await
import com.elnedex.videogame.dbsearch.DatabaseItemSelectActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.info.EditInfoActivity
import com.elnedex.videogame.info.InfoActivity
import com.elnedex.videogame.waitUntil
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The scan screen against the server's catalogue; the camera's part is played by the registered callback. */
@RunWith(RobolectricTestRunner::class)
class BarcodeScanActivityTest {

    @Before
    fun setUp() {
        // Each test starts from emptied storage and a new account, so no test inherits another's
        // collection.
        TestServer.newAccount()
    }

    @Test
    fun knownBarcodeOpensItsItemViewAndSavingAddsIt() {
        val scanner = startScanner()
        scan(scanner, "5010000000042")
        val info = nextStarted(scanner, InfoActivity::class.java)
        // The scanned item's fields are read from the global workingItem, which the scanner fills
        // before starting the next screen.
        assertEquals("Moss and Marrow", workingItem["title"])

        val infoScreen = Robolectric.buildActivity(InfoActivity::class.java, info).setup().get()
        // Saving goes through the info screen's own menu item, as a user would.
        shadowOf(infoScreen).clickMenuItem(R.id.save)
        waitUntil("saved on the server") { serverTitles().contains("Moss and Marrow") }
    }

    @Test
    fun unknownBarcodeOpensANewItemToEdit() {
        val scanner = startScanner()
        scan(scanner, "5010000000998")
        val edit = nextStarted(scanner, EditInfoActivity::class.java)
        assertTrue(edit.getBooleanExtra("newItem", false))
        assertEquals("Lighthouse Lullaby", workingItem["title"])
        assertEquals("5010000000998", workingItem["barcode"])
        assertEquals("Nintendo Switch", workingItem["platform"])
    }

    @Test
    fun ownedBarcodeShowsTheDuplicateAlert() {
        val bulk = startScanner()
        bulk.findViewById<Button>(R.id.buttonBulk).performClick()
        scan(bulk, "710000000022")
        // Bulk mode is used only to own the item first. The normal scan below is the one that must
        // raise the alert.
        waitUntil("bulk save") { serverTitles().contains("The Clockwork Orchard") }

        val scanner = startScanner()
        scan(scanner, "710000000022")
        waitUntil("duplicate alert") { dialogTitle() == "Duplicate Item" }
    }

    @Test
    fun manualEntryWithABadCheckDigitIsRefused() {
        val scanner = startScanner()
        scanner.findViewById<Button>(R.id.buttonManual).performClick()
        val entry = ShadowDialog.getLatestDialog() as AlertDialog
        // The entered text goes to the dialog's first EditText before its positive button is
        // pressed.
        findEditText(entry.window!!.decorView)!!.setText("5010000000043")
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        waitUntil("refusal") { dialogMessage() == "This is not a valid barcode." }
        // Null means the refused entry started no screen.
        assertEquals(null, shadowOf(scanner).peekNextStartedActivity())
    }

    @Test
    fun bulkModeSavesTwoScansAndReturnsTheCount() {
        val scanner = startScanner()
        scanner.findViewById<Button>(R.id.buttonBulk).performClick()
        scan(scanner, "5010000000035")
        // The count goes up after each save, so each scan is awaited before the next one.
        waitUntil("first save") { scanner.bulkScanCount == 1 }
        scan(scanner, "710000000015")
        waitUntil("second save") { scanner.bulkScanCount == 2 }
        assertTrue(serverTitles().containsAll(listOf("Neon Tide", "Iron Meadow Rally")))

        // Going back returns the bulk count to the caller with RESULT_OK.
        scanner.onBackPressedDispatcher.onBackPressed()
        val result = shadowOf(scanner).resultIntent
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).resultCode)
        assertEquals("BarcodeScanActivity", result.getStringExtra("back_pressed_from"))
        assertEquals(2, result.getIntExtra("bulk_count", 0))
    }

    @Test
    fun sharedBarcodeOffersBothEditionsAndSavesThePickedOne() {
        val bulk = startScanner()
        bulk.findViewById<Button>(R.id.buttonBulk).performClick()
        scan(bulk, "5010000000011")
        // In bulk mode a barcode shared by several catalogue items is refused. In normal mode,
        // below, it opens the picker instead.
        waitUntil("bulk refusal") { dialogTitle() == "Too Many Items" }

        val scanner = startScanner()
        scan(scanner, "5010000000011")
        val picker = Robolectric.buildActivity(DatabaseItemSelectActivity::class.java,
            nextStarted(scanner, DatabaseItemSelectActivity::class.java)).setup().get()
        val grid = picker.findViewById<RecyclerView>(R.id.dbItemSelectRecyclerView)
        // Three children means the header row and both editions are laid out.
        waitUntil("a header and both editions") { grid.childCount == 3 }
        // drop(1) skips the header, so the editions are compared in display order.
        assertEquals(listOf("Nintendo Switch", "PlayStation 4"), picker.listItems.drop(1).map { it.item["platform"] })
        // Child 2 is the second edition, PlayStation 4.
        grid.getChildAt(2).performClick()
        val info = Robolectric.buildActivity(InfoActivity::class.java, nextStarted(picker, InfoActivity::class.java)).setup().get()
        shadowOf(info).clickMenuItem(R.id.save)
        // An exact list, so only the picked edition may have been saved.
        waitUntil("saved on the server") { serverItems().map { it["platform"] } == listOf("PlayStation 4") }
    }

    /** The host has no sound device: the beep is left off. */
    private fun startScanner(): BarcodeScanActivity =
        Robolectric.buildActivity(BarcodeScanActivity::class.java).setup().get()
            .also { it.beepManager.isBeepEnabled = false }

    /** Hands the decoded text to the callback the screen registered with its barcode view. */
    private fun scan(scanner: BarcodeScanActivity, text: String) {
        // The callback field is private in BarcodeView, so reflection is used to reach the one the
        // screen registered.
        val field = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }
        val callback = field.get(scanner.barcodeView.barcodeView) as BarcodeCallback
        // The raw bytes and result points are null; only the text and the EAN_13 format are given.
        callback.barcodeResult(BarcodeResult(Result(text, null, null, BarcodeFormat.EAN_13), null))
    }

    private fun nextStarted(from: Activity, type: Class<*>): Intent {
        // peek leaves the intent in place. nextStartedActivity below removes it, so a later call
        // sees the following one.
        waitUntil("a started screen") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent
    }

    private fun serverTitles(): List<String> = serverItems().map { it["title"].toString() }

    /**
     * Runs off the main thread through await while the looper keeps serving the app.
     */
    private fun serverItems(): List<Map<String, Any?>> = await {
        Network.callServer(Constants.url + "/get_user_collection.php",
            mapOf("user" to User.user, "display_name" to Config.displayName))["items"].asMapList()
    }

    /**
     * The safe cast gives null when no dialog has been shown yet, so waitUntil simply tries again.
     */
    private fun dialogTitle(): String? = (ShadowDialog.getLatestDialog() as? Dialog)
        ?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    private fun dialogMessage(): String? = (ShadowDialog.getLatestDialog() as? Dialog)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    private fun findEditText(view: View): EditText? {
        if (view is EditText) return view
        // Depth-first search that returns the first EditText found.
        if (view is ViewGroup) for (i in 0 until view.childCount) findEditText(view.getChildAt(i))?.let { return it }
        return null
    }
}
