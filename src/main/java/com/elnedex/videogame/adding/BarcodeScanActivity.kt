/*
 * Runs a camera barcode scanner that turns each decoded code into a catalog lookup. Depending on
 * the result it opens the item, a picker or an editor, or, when bulk scanning is on, saves
 * straight to the collection. A decoded code goes to lookupBarcode, whose coroutine leads to
 * continueLookupBarcode. That method asks the server how many catalog items share the code and
 * branches on zero, one or many. When nothing matches, a chain of server-side sources fills the
 * shared workingItem map until one succeeds. The mode flags choose which ZXing formats the decoder
 * accepts, and onPause and onResume are called directly to stop and restart the camera around
 * dialogs.
 */
package com.elnedex.videogame.adding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Bundle
import android.text.InputType
import android.text.method.DigitsKeyListener
import android.util.Patterns
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog

import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.zxing.BarcodeFormat
import com.google.zxing.client.android.BeepManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityBarcodeScanBinding
import com.elnedex.videogame.dbsearch.DatabaseItemSelectActivity
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Item
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.Validate
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.asStringList
import com.elnedex.videogame.helper.fixQuotes
import com.elnedex.videogame.helper.toInt
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.info.EditInfoActivity
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory

import java.io.File
import java.io.OutputStream
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Scanner state lives in plain fields and is never restored from savedInstanceState, so a
 * recreated activity starts again from the defaults that onCreate applies. Each mode method leaves
 * at most one of qrOn and ext true, and onResume reads them in that order, qrOn first, to choose
 * the decoder formats.
 */
class BarcodeScanActivity : BaseActivity() {

    /**
     * This is the decorated scanner view; its inner barcodeView holds the decoder factory that
     * changeBarcodeTypes replaces whenever the mode changes.
     */
    internal lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var binding: ActivityBarcodeScanBinding
    internal lateinit var beepManager: BeepManager
    internal var lastText: String? = null
    /**
     * Set only by bulkScanOn. While it is true, lookups save matching items or reject them with a
     * dialog, instead of opening another screen.
     */
    private var bulkOn = false
    /**
     * Counts successful saves made in this activity instance; saveItem turns it into the singular
     * or plural status text.
     */
    internal var bulkScanCount = 0
    /**
     * Mode flags: qrOn adds QR_CODE to the normal formats, and ext limits decoding to
     * UPC_EAN_EXTENSION. Ext is also sent to the server as plus_code and passed to barcode
     * validation.
     */
    internal var qrOn = false
    internal var ext = false
    internal var ext5on = false
    internal var ext2on = false
    /**
     * Compared against "qr", "code39" and "code128" so that codes of those kinds skip the numeric
     * validity check in continueLookupBarcode.
     */
    internal var barcodeType = ""
    private lateinit var mCameraManager: CameraManager
    /**
     * Left empty unless a camera with a flash unit is found; a non-empty value only makes the
     * light button visible.
     */
    private var mCameraId = ""
    private var mManualBarcode = ""
    /**
     * The last code that an invalid-format, bulk or not-found path handled. The bulk paths return
     * early when the same code arrives again, so one code held in front of the camera produces a
     * single dialog or save. It is cleared on every mode change.
     */
    internal var previousScan = ""
    companion object
    /**
     * Holds the theme's primary color after onCreate (blue before that); the bulk and light
     * buttons return to it when toggled off.
     */
    private var themeColor: Int = Color.BLUE
    /**
     * One dialog shared by all lookup sources; each source shows it with its own "Source N..."
     * text and dismisses it before returning normally.
     */
    val loadingDialog = LoadingDialog(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Check for Camera Flashlight
        mCameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager

        try {
            // A front camera with flash ends the search at once. A back camera with flash only
            // records its id, so a later camera in the list can still replace it.
            for (id in mCameraManager.cameraIdList) {
                val cameraCharacteristics = mCameraManager.getCameraCharacteristics(id)
                val lensFacing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING)!!
                if (lensFacing == CameraCharacteristics.LENS_FACING_FRONT) {
                    val flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                    if (flashAvailable == true) {
                        mCameraId = id
                        break
                    }
                } else if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    val flashAvailable = cameraCharacteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE)
                    if (flashAvailable == true) {
                        mCameraId = id
                    }
                }
            }
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }

        binding = ActivityBarcodeScanBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setupToolbar(R.id.tb_barcode_scanner,"Barcode Scanner")

        barcodeView = findViewById<DecoratedBarcodeView>(R.id.barcode_scanner)

        // get theme color
        val typedArray = theme.obtainStyledAttributes(Config.themeId, intArrayOf(
            androidx.appcompat.R.attr.colorPrimary))
        // Index 0 is colorPrimary, the only attribute requested; the fallback 0 is used when the
        // theme does not define it.
        themeColor = typedArray.getColor(0, 0)
        typedArray.recycle()

        // hide light button if device doesn't have flashlight
        val flashLight = findViewById<Button>(R.id.buttonLight)
        // Hidden by default and shown only when the camera search found a flash.
        flashLight.visibility = View.INVISIBLE
        if (mCameraId != "") {
            // phone has flashlight
            flashLight.visibility = View.VISIBLE
        }

        val normal = findViewById<Button>(R.id.buttonNormal)
        val ext2 = findViewById<Button>(R.id.buttonExtension2)
        val ext5 = findViewById<Button>(R.id.buttonExtension5)
        normal.visibility = View.INVISIBLE
        ext2.visibility = View.INVISIBLE
        ext5.visibility = View.INVISIBLE

        // The extension buttons appear only for "barcode+". In every case performClick runs the
        // button's click handler, even though the button may be invisible, so the initial mode is
        // set up through the same code as a user tap. "toycars" enables QR scanning instead.
        when (Config.typeOfCode) {
            "barcode" -> {
                normal.performClick()
            }
            "barcode+" -> {
                normal.visibility = View.VISIBLE
                ext2.visibility = View.VISIBLE
                ext5.visibility = View.VISIBLE
                // Comic-style "barcode+" scanning starts in +5 extension mode.
                ext5.performClick()
            }
            "toycars" -> {
                qrOn()
            }
            else -> {
                normal.performClick()
            }
        }

        // Here callback is the class property declared below onCreate and built when the activity
        // is constructed; the local callback further down is a different object used for back
        // presses.
        barcodeView.decodeContinuous(callback)
        beepManager = BeepManager(this)

        // back pressed callback
        val callback = BarcodeScanBackCallback(this)
        // Passing this as the lifecycle owner ties the back handler to the activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, callback)
    }
    /**
     * Property initialisers run before onCreate, so this is ready by the time decodeContinuous is
     * called.
     */
    private val callback = BarcodeScanCallback(this)

    /**
     * Starts on the main dispatcher in a new CoroutineScope that is not tied to the activity's
     * lifecycle, so the lookup keeps running after a pause. The call returns right away.
     */
    fun lookupBarcode(barcode: String) {
        CoroutineScope(Dispatchers.Main).launch{
            lookupBarcodeCoroutine(this@BarcodeScanActivity, barcode)
        }
    }

    /**
     * Branches on the server's count of catalog items for the code: 0 fills a new item from
     * outside sources, 1 loads that item, and more than 1 opens a picker. Every path reads or
     * replaces the global workingItem, which the next screen depends on. A non-PASS reply from the
     * count call returns without any message.
     */
    internal suspend fun continueLookupBarcode(barcode: String) {
        // new barcode was found, lookup in database
        val validBarcode = Validate.isValidBarcode(barcode, ext)
        // QR, Code 39 and Code 128 contents are not EAN/UPC numbers, so only other kinds must pass
        // Validate.isValidBarcode; ext selects its rules for extension codes.
        if (!validBarcode && barcodeType != "qr"
            && barcodeType != "code39" && barcodeType != "code128") {
            // invalid barcode format
            previousScan = barcode
            Helper.showSimpleAlert("Error", "This is not a valid barcode.", this)
            return
        }

        // The same map goes to the count call, the item call and every lookup source, so they all
        // see the same barcode, table prefix, display name and plus_code flag.
        val dataToSend = mutableMapOf<String, Any?>("barcode" to barcode,
            "table_prefix" to Config.configType, "display_name" to Config.displayName,
            "plus_code" to ext)

        val jsonResults1 = Network.callServer(Constants.url + "/get_barcode_count.php", dataToSend)
        val result1 = jsonResults1["result"].toString()
        if (result1 != "PASS") {
            return
        }
        val barcodeCount = jsonResults1["barcode_count"].asInt()

        if (barcodeCount == 0) {
            // 0 objects found in Database
            if (bulkOn)  {
                // A code already handled is ignored silently. A new code pauses the camera and
                // shows a dialog; the handler object passed in is given the activity and decides
                // whether to resume.
                if (barcode != previousScan) {
                    // this is a new barcode not being ignored
                    onPause()
                    // Recorded before the dialog is shown so that decodes arriving while it is
                    // open match previousScan.
                    previousScan = barcode
                    Helper.showDialog("Item Not Found", "This item was not found in our database" +
                            " and cannot be added while bulk scanning is on. Turn bulk scanning off" +
                            " to add this item.", "OK", null, this,
                        ContinueLookupResumeOnFailure(this))
                }
                return
            }

            // not bulk scanning, go to edit info
            workingItem["barcode"] = barcode
            val wishlist = workingItem["wishlist"]
            // Only non-ISBN configs parse extension digits and use the general source chain; ISBN
            // goes to the branch that starts with the Google Books source.
            if (Config.typeOfCode != "isbn") {
                if (Config.typeOfCode == "barcode+") {
                    // 17 or 18 characters means a 12- or 13-digit code plus a 5-digit extension.
                    // Codes starting with "97" are taken as book EANs and skipped. Example: ending
                    // "00131" gives issue "1" (leading zeros trimmed), variant '3' and printing
                    // '1'.
                    if (barcode.count() == 17 || barcode.count() == 18) {
                        // Currently supporting Comics +5 barcodes here
                        if (barcode.take(2) != "97") {
                            val plus5 = barcode.takeLast(5)
                            val issueNumber = plus5.take(3).trimStart('0')
                            print(issueNumber)
                            val variant = plus5[3]
                            print(variant)
                            val printing = plus5[4]
                            print(printing)
                            // Variant and printing are stored as Char values taken from the
                            // string, while issue_number is stored as a String.
                            workingItem["variant"] = variant
                            workingItem["issue_number"] = issueNumber
                            workingItem["printing"] = printing
                        }
                    } else if (barcode.count() == 14 || barcode.count() == 15) {
                        // Currently supporting Comics +2 barcodes here
                        val issueNumber = barcode.takeLast(2)
                        // A 14- or 15-character code is a 12- or 13-digit code plus 2 extension
                        // digits. Those digits are kept as written, so "…05" stores "05".
                        workingItem["issue_number"] = issueNumber
                    }
                }
                // try to find the image
                var success = false

                // The || chain stops at the first source that returns true, and a failed source
                // leaves workingItem untouched. Music asks the Discogs source first; every other
                // config starts with the Amazon source. The number passed in is only shown in the
                // loading dialog.
                if (Config.displayName == "Music") {
                    success = discogsAPI(dataToSend, 1) || amazonAPI(dataToSend, 2) ||
                            ebayAPI(dataToSend, 3) || googleSearchAPI(dataToSend, 4) ||
                            otherItemsOnServerAPI(dataToSend, 5)
                } else {
                    success = amazonAPI(dataToSend, 1) || ebayAPI(dataToSend, 2) ||
                            googleSearchAPI(dataToSend, 3) || otherItemsOnServerAPI(dataToSend, 4)
                }
                // Success, meaning some source filled title and image fields, becomes the
                // imageFromURL extra for the editor.
                moveToEditInfo(success)
            } else {
                // ISBN
                val success = googleBooksAPI(dataToSend, 1) || amazonAPI(dataToSend, 2) ||
                        ebayAPI(dataToSend, 3) || googleSearchAPI(dataToSend, 4) ||
                        otherItemsOnServerAPI(dataToSend, 5)

                // The ISBN chain runs Google Books, Amazon, eBay, Google search and then other
                // items on the server, in that order, stopping at the first success.
                moveToEditInfo(success)
            }
            return
        } else if (barcodeCount > 0) {
            // Get all items with the same barcode
            val jsonResults2 = Network.callServer(Constants.url + "/get_barcode_result.php", dataToSend)
            val result2 = jsonResults2["result"].toString()
            if (result2 != "PASS") {
                Helper.showSimpleAlert("Error", "Invalid Json", this)
                return
            }

            // For exactly one match the first entry of items is used; an empty list returns
            // without a message.
            if (barcodeCount == 1) {
                val items1 = jsonResults2["items"].asMapList()
                if (items1.isEmpty()) {
                    return
                }
                val itemFromJson = items1[0]

                // Replaces the whole working map with a copy of the server row, then adds
                // defaults. The wishlist flag comes from the current collection view, and quantity
                // 1 is set only for a non-wishlist add.
                workingItem = itemFromJson.toMutableMap()
                Item.addDefaultData()
                workingItem["wishlist"] = CollectionData.isWishlist.toInt()
                if (CollectionData.isWishlist.toInt() == 0) {
                    workingItem["quantity"] = 1
                }

                val identityID: Int = itemFromJson["identity_id"].asInt()
                // The id column is named after the table prefix; for example a configType of
                // "movie" reads "movie_id".
                val itemID: Int = itemFromJson["${Config.configType}_id"].asInt()

                if (!bulkOn) {

                    if (Config.duplicateBarcodes) {
                        // With duplicateBarcodes enabled, even a single match goes through the
                        // picker, except for 17- and 18-character +5 codes.
                        if (barcode.count() != 17 && barcode.count() != 18) {
                            // barcode may belong to several items, let the user pick
                            displayDuplicateView(items1)

                            return
                        }
                    }

                    // Outside bulk mode a match the user already owns asks first; the handler is
                    // given itemID so it can go on to the item view.
                    if (CollectionData.isDuplicate(identityID, this)) {

                        Helper.showDialog("Duplicate Item", "You already have this item in your" +
                                " collection. What do you want to do?", "Add Another", "Cancel",
                            this, ContinueLookupMoveOrResume(this, itemID))

                    } else {
                        // move to itemView
                        moveToItemView(itemID)
                    }
                } else {
                    // Bulk Scanning
                    if (barcode == previousScan) {
                        // A repeat of the last bulk-scanned code is ignored; only a new code
                        // pauses the camera and is saved or queried.
                        return
                    }
                    onPause()
                    previousScan = barcode
                    // An owned item still needs confirmation in bulk mode; otherwise saveItem adds
                    // it and then restarts the camera itself.
                    if (CollectionData.isDuplicate(identityID, this)) {
                        Helper.showDialog("Duplicate Item", "You already have this item in your" +
                                " collection. What do you want to do?", "Add Another", "Cancel",
                            this, ContinueLookupSaveOrResume(this))

                    } else {
                        // add item without stopping the scan, no alert or going to ItemViewActivity
                        saveItem()
                    }

                }

            } else if (barcodeCount > 1) {
                // Bulk mode cannot show the picker, so it pauses, records the code and shows a
                // dialog whose handler is told to resume.
                if (bulkOn) {
                    if (barcode == previousScan) {
                        return
                    }

                    onPause()
                    previousScan = barcode
                    Helper.showDialog("Too Many Items", "There is more than one item associated with" +
                            " this barcode in our database. You'll need to add it with bulk scanning" +
                            " turned off.", "OK", null, this,
                        ContinueLookupResumeOnSuccess(this))

                    return
                }

                // Outside bulk mode the user picks among the matches; an empty list ends the
                // lookup silently.
                val items = jsonResults2["items"].asMapList()
                if (items.isEmpty()) {
                    return
                }
                // Display dbItemSelect view
                displayDuplicateView(items)
            } else {
                Helper.showSimpleAlert("Error", "Something went wrong. Please report error" +
                        " code SA3 with your item barcode to support@catalog-app.example.", this)
            }
        } else {
            // Reached only when the server's count is negative.
            Helper.showSimpleAlert("Error", "Something went wrong. Please report error code" +
                    " SA2 with your item barcode to support@catalog-app.example.", this)
        }

    }

    /**
     * Relies on workingItem already holding the barcode, any parsed extension fields and whatever
     * the winning source wrote.
     */
    private fun moveToEditInfo(imageFromURL: Boolean) {
        // Open EditInfoActivity with newItem set to true
        val intent = Intent(this, EditInfoActivity::class.java)
            .apply {
            putExtra("newItem", true)
            putExtra("imageFromURL", imageFromURL)
        }
        // Dismissed here because the last source called may have left it showing, since each
        // source shows it before its request.
        loadingDialog.dismissDialog()
        startActivity(intent)
    }

    /**
     * The item list goes to the picker as Jackson JSON through Helper.passedItems, not in the
     * intent. Only the barcode rides in the intent.
     */
    private fun displayDuplicateView(items: List<Map<String, Any?>>) {
        val mapper = ObjectMapper()
        val itemAsString = mapper.writeValueAsString(items)
        Helper.passedItems = itemAsString

        val intent = Intent(this, DatabaseItemSelectActivity::class.java)
        // Callers pass a non-empty list, so items[0] exists; the barcode shown by the picker comes
        // from the first row, not from the scanned string.
        intent.putExtra("barcode",items[0]["barcode"].asString())
        intent.putExtra("fromScan",true)
        startActivity(intent)
    }

    /**
     * Like lookupBarcode, this returns before the coroutine completes.
     */
    internal fun moveToItemView(itemID: Int) {
        CoroutineScope(Dispatchers.Main).launch{
            moveToItemViewCoroutine(this@BarcodeScanActivity, itemID)
        }
    }

    /**
     * Saves the current workingItem and reports the running total on the scanner overlay. Whatever
     * the result, it dismisses the dialog and calls onResume directly, which restarts the camera
     * that the bulk path paused.
     */
    internal suspend fun saveItem() {
        loadingDialog.showLoadingDialog("Saving...")
        val result = CollectionData.saveItemToServer(this)

        // Only the exact string "success" counts; any other result shows no message and leaves the
        // counter unchanged.
        if (result == "success") {
            bulkScanCount += 1
            // For example, a count of 1 shows "1 Item Saved" and a count of 2 shows "2 Items
            // Saved".
            if (bulkScanCount == 1) {
                barcodeView.setStatusText("$bulkScanCount Item Saved")
            } else if (bulkScanCount > 1) {
                barcodeView.setStatusText("$bulkScanCount Items Saved")
            }

            // Once any save succeeds, the activity's result carries refresh=true, so the calling
            // screen can reload.
            val intent = Intent().apply { putExtra("refresh", true) }
            setResult(Activity.RESULT_OK, intent)

            print("Title = ${workingItem["title"]}")
        }

        loadingDialog.dismissDialog()
        this.onResume()
    }

    /**
     * Asks the Amazon search endpoint. On PASS it always overwrites title and image_url_1, then
     * writes fields chosen by configType; any other result leaves workingItem untouched and
     * returns false.
     */
    internal suspend fun amazonAPI(dataToSend: MutableMap<String, Any?>, source: Int): Boolean {
        loadingDialog.showLoadingDialog("Source %d...".format(source))

        val jsonResults = Network.callServer(Constants.url + "/api-amazon/SearchItems.php", dataToSend)
        val result = jsonResults["result"].toString()
        if (result != "PASS") {
            loadingDialog.dismissDialog()
            return false
        }

        workingItem["title"] = jsonResults["title"].asString().fixQuotes()
        workingItem["image_url_1"] = jsonResults["imageURL"].asString().fixQuotes()

        // Like the eBay and Google search sources, this source picks fields by Config.configType.
        // Books are the only config with an "isbn" type of code.
        when (Config.configType) {
            "book" -> {
                // Books put the description into synopsis; configs not listed below put it into
                // description.
                workingItem["synopsis"] = jsonResults["description"].asString().fixQuotes()
            }

            "movie" -> {
                workingItem["format"] = jsonResults["format"].asStringList()
                workingItem["actor"] = jsonResults["actors"].asMapList()
                workingItem["director"] = jsonResults["directors"].asMapList()
                workingItem["studio"] = jsonResults["studios"].asStringList()
                workingItem["genre"] = jsonResults["genres"].asStringList()
                workingItem["synopsis"] = jsonResults["synopsis"].asString().fixQuotes()
                workingItem["runtime"] = jsonResults["runtime"].asInt()
                workingItem["movie_release_year"] = jsonResults["movie_release_year"].asInt()
                workingItem["image_url_2"] = jsonResults["posterURL"].asString().fixQuotes()
            }
            "videogame" -> {
                workingItem["game_summary"] = jsonResults["description"].asString().fixQuotes()
                workingItem["platform"] = jsonResults["platform"].asString().fixQuotes()
            }
            else -> {
                workingItem["description"] = jsonResults["description"].asString().fixQuotes()
            }
        }
        loadingDialog.dismissDialog()
        return true
    }

    /**
     * Same contract as the other sources. The image field may be either a URL or inline JPEG data,
     * and only the movie and videogame configs get extra fields.
     */
    internal suspend fun googleSearchAPI(dataToSend: MutableMap<String, Any?>, source: Int): Boolean {
        loadingDialog.showLoadingDialog("Source %d...".format(source))

        val jsonResults = Network.callServer(Constants.url + "/api-google-ebay-search/search-google.php", dataToSend)
        val result = jsonResults["result"].toString()
        if (result != "PASS") {
            loadingDialog.dismissDialog()
            return false
        }
        workingItem["title"] = jsonResults["title"].toString().fixQuotes()

        // image could be a path or hard data
        val imagePath = jsonResults["image"].toString()
        // Anything that Android's web-URL pattern accepts is stored as a remote address; anything
        // else is treated as base64 image data.
        if (Patterns.WEB_URL.matcher(imagePath).matches()) {
            // imagePath is path
            workingItem["image_url_1"] = jsonResults["image"].toString().fixQuotes()
        } else {
            // imagePath is hard image data
            val pureBase64Encoded = imagePath.replace("data:image/jpeg;base64,", "")
            // Only a JPEG data-URI prefix is removed; an empty remainder means there is no image,
            // and image_url_1 keeps its earlier value.
            if (pureBase64Encoded != "") {
                // java.util.Base64 throws IllegalArgumentException on malformed input, or on
                // another data-URI prefix; that gives null, and no image is set.
                val decodedBytes = runCatching { Base64.getDecoder().decode(pureBase64Encoded) }.getOrNull()
                if (decodedBytes != null) {
                    // decodeByteArray returns null for bytes that are not a supported image, in
                    // which case no file is written.
                    val decodedBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0,
                        decodedBytes.size)
                    if (decodedBitmap != null) {
                        // save image to app and set workingItem image_url_1 to file location
                        saveBitmap(decodedBitmap)
                        // After saveBitmap, currentPhotoPath holds the new temp file's absolute
                        // path, so the item points to a local file instead of a URL.
                        workingItem["image_url_1"] = currentPhotoPath
                    }
                }
            }
        }

        // item specific data checked for
        if (Config.configType == "movie") {
            // The same movie and videogame mapping as the eBay source; other configs keep only
            // title and image.
            workingItem["format"] = jsonResults["format"].asStringList()
            workingItem["actor"] = jsonResults["actors"].asMapList()
            workingItem["director"] = jsonResults["directors"].asMapList()
            workingItem["studio"] = jsonResults["studios"].asStringList()
            workingItem["genre"] = jsonResults["genres"].asStringList()
            workingItem["synopsis"] = jsonResults["synopsis"].asString().fixQuotes()
            workingItem["runtime"] = jsonResults["runtime"].asInt()
            workingItem["movie_release_year"] = jsonResults["movie_release_year"].asInt()
            workingItem["image_url_2"] = jsonResults["posterURL"].toString().fixQuotes()
        } else if (Config.configType == "videogame") {
            workingItem["game_summary"] = jsonResults["description"].asString().fixQuotes()
            workingItem["platform"] = jsonResults["platform"].asString().fixQuotes()
        }
        loadingDialog.dismissDialog()
        return true
    }

    /**
     * Path of the last image written by saveBitmap; empty until the first save.
     */
    private var currentPhotoPath = ""
    /**
     * Keeps at most one decoded image per activity instance by deleting the previous file before
     * writing the next. On the first call the empty path names no existing file, so nothing is
     * deleted.
     */
    private fun saveBitmap(bitmap: Bitmap) {
        // delete existing temp photo
        val fileTmp: File = File(currentPhotoPath)
        if (fileTmp.exists()) {
            fileTmp.delete()
        }

        val fos: OutputStream
        var file = createImageFile()
        fos = file.outputStream()

        // The bitmap is written as a JPEG at quality 50 into the file that createImageFile just
        // made.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos)
        fos.close()
    }

    /**
     * Sets currentPhotoPath as a side effect, which saveBitmap and the Google search source read
     * afterwards.
     */
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir: File? = null

        // With a null directory, File.createTempFile uses the JVM temp directory and adds a unique
        // part between the "JPEG_<time>_" prefix and ".jpg", so two files created in the same
        // second do not clash.
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg",/* suffix */
            storageDir /* directory */
        )

        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Same contract as the Amazon source: on PASS, title and image always, plus movie or videogame
     * extras; on failure, no changes and false.
     */
    internal suspend fun ebayAPI(dataToSend: MutableMap<String, Any?>, source: Int): Boolean {
        loadingDialog.showLoadingDialog("Source %d...".format(source))
        val jsonResults = Network.callServer(Constants.url + "/api-google-ebay-search/search-ebay.php", dataToSend)
        val result = jsonResults["result"].toString()
        if (result != "PASS") {
            loadingDialog.dismissDialog()
            return false
        }
        workingItem["title"] = jsonResults["title"].asString().fixQuotes()
        workingItem["image_url_1"] = jsonResults["imageURL"].asString().fixQuotes()

        // item specific data checked for
        if (Config.configType == "movie") {
            workingItem["format"] = jsonResults["format"].asStringList()
            workingItem["actor"] = jsonResults["actors"].asMapList()
            workingItem["director"] = jsonResults["directors"].asMapList()
            workingItem["studio"] = jsonResults["studios"].asStringList()
            workingItem["genre"] = jsonResults["genres"].asStringList()
            workingItem["synopsis"] = jsonResults["synopsis"].asString().fixQuotes()
            workingItem["runtime"] = jsonResults["runtime"].asInt()
            workingItem["movie_release_year"] = jsonResults["movie_release_year"].asInt()
            workingItem["image_url_2"] = jsonResults["posterURL"].asString().fixQuotes()
        } else if (Config.configType == "videogame") {
            workingItem["game_summary"] = jsonResults["description"].asString().fixQuotes()
            workingItem["platform"] = jsonResults["platform"].asString().fixQuotes()
        }
        loadingDialog.dismissDialog()
        return true
    }

    /**
     * Used first for Music. Besides title and image it stores release year, catalog number, disc
     * count, artist and label, and then fills genre and format only if the config defines those
     * columns.
     */
    internal suspend fun discogsAPI(dataToSend: MutableMap<String, Any?>, source: Int): Boolean {
        loadingDialog.showLoadingDialog("Source %d...".format(source))
        val jsonResults = Network.callServer(Constants.url + "/api-discogs/search.php", dataToSend)
        val result = jsonResults["result"].toString()
        if (result != "PASS") {
            loadingDialog.dismissDialog()
            return false
        }
        workingItem["title"] = jsonResults["title"].asString().fixQuotes()

        workingItem["image_url_1"] = jsonResults["imageURL"].asString().fixQuotes()

        workingItem["release_year"] = jsonResults["year"].asInt()
        workingItem["catalog_number"] = jsonResults["catno"].asString().fixQuotes()
        workingItem["number_of_discs"] = jsonResults["discs"].asInt()
        workingItem["band_or_artist"] = jsonResults["band_or_artist"].asString().fixQuotes()
        workingItem["record_label"] = jsonResults["label"].asStringList()

        // Going through Config.fieldItems means a config without a genre or format column never
        // gets that key.
        for (field in Config.fieldItems) {
            if (field.columnName == "genre") {
                // Genre is written only when both genre and style are present, as one list of
                // genres followed by styles; for example ["Rock"] and ["Punk"] give ["Rock",
                // "Punk"].
                if (jsonResults["genre"] != null && jsonResults["style"] != null) {
                    val genre = jsonResults["genre"].asStringList()
                    val style = jsonResults["style"].asStringList()
                    val genreArr = genre + style
                    workingItem["genre"] = genreArr
                }
            } else if (field.columnName == "format") {
                val format = jsonResults["format"].asString().fixQuotes()
                // A format string outside the field's allowed values is dropped, so workingItem
                // never holds a format that the editor's choices cannot show.
                if (format in field.values) {
                    workingItem["format"] = format
                }
            }
        }
        loadingDialog.dismissDialog()
        return true
    }

    /**
     * Book source: the author list is written only when the reply has one, while title, image,
     * synopsis, publisher and page count are always overwritten on PASS.
     */
    internal suspend fun googleBooksAPI(dataToSend: MutableMap<String, Any?>, source: Int): Boolean {
        loadingDialog.showLoadingDialog("Source %d...".format(source))
        val jsonResults = Network.callServer(Constants.url + "/api-google-books/search.php", dataToSend)
        val result = jsonResults["result"].toString()
        if (result != "PASS") {
            loadingDialog.dismissDialog()
            return false
        }
        if (jsonResults["authors"] != null) {
            workingItem["author"] = jsonResults["authors"].asMapList()
        }

        workingItem["title"] = jsonResults["title"].asString().fixQuotes()
        workingItem["image_url_1"] = jsonResults["imageURL"].asString().fixQuotes()
        workingItem["synopsis"] = jsonResults["synopsis"].asString().fixQuotes()
        workingItem["publisher"] = jsonResults["publisher"].asString().fixQuotes()
        workingItem["number_of_pages"] = jsonResults["number_of_pages"].asInt()

        loadingDialog.dismissDialog()
        return true
    }

    /**
     * Looks for other entries on the server with this barcode. A PASS reply with an empty title
     * still counts as a miss, so the chain treats it as a failure.
     */
    internal suspend fun otherItemsOnServerAPI(dataToSend: MutableMap<String, Any?>, source: Int):
            Boolean {
        loadingDialog.showLoadingDialog("Source %d...".format(source))
        val jsonResults = Network.callServer(Constants.url + "/get_custom_image_from_barcode.php", dataToSend)
        val result = jsonResults["result"].toString()
        if (result != "PASS") {
            loadingDialog.dismissDialog()
            return false
        }
        val titleFromJson = jsonResults["title"].asString()
        if (titleFromJson != "") {
            workingItem["title"] = titleFromJson
            val image_urlFromJson = jsonResults["image_url"].asString()
            // An empty image_url keeps whatever image_url_1 held before; the title is still taken.
            if (image_urlFromJson != "") {
                workingItem["image_url_1"] = image_urlFromJson
            }
            loadingDialog.dismissDialog()
            return true
        } else {
            // cannot be found in our system
            loadingDialog.dismissDialog()
            return false
        }
    }

    /**
     * Normalises a scanned or typed code toward ISBN-13 before lookup. Every path either calls
     * lookupBarcode or falls back to enterManualISBNDialog.
     */
    fun checkISBN(aBarcode: String) {
        // Validate ISBN by checking check digit and update `barcode` variable to ISBN-13
        var validISBN: Boolean
        var barcode = aBarcode

        // A 9-digit number is padded to 13 characters: for example "123456789" becomes
        // "9781234567890". It then takes the 978 path, so its check digit decides validity.
        if (barcode.count() == 9) {
            barcode = "978" + barcode + "0"
        }

        if (barcode.count() > 3) {
            val firstThree = barcode.take(3)
            // A 978 or 979 prefix is treated as an EAN-13 book code; anything else longer than
            // three characters is tried as an ISBN-10.
            if (firstThree == "978" || firstThree == "979") {
                // Barcode is ISBN-13
                if (Validate.getISBNfromEAN(barcode) != "") {
                    // Barcode can be converted to ISBN
                    if (Validate.isValidBarcode(barcode, false)) {
                        // scanned barcode check digit is valid
                        lookupBarcode(barcode)
                    } else {
                        // scanned barcode check digit is invalid
                        enterManualISBNDialog()
                    }
                } else {
                    // Barcode can NOT be converted to ISBN
                    // ask user for ISBN
                    enterManualISBNDialog()
                }
            } else {
                // Barcode is ISBN-10, add "978" prefix
                validISBN = Validate.isValidISBN(barcode)
                // Only a valid ISBN-10 is prefixed with "978"; the lookup uses the string that
                // getISBNfromEAN returns for it, not the raw scan.
                if (validISBN) {
                    // convert ISBN barcode to ISBN-13
                    barcode = "978$barcode"
                    val ISBNBarcode = Validate.getISBNfromEAN(barcode)
                    lookupBarcode(ISBNBarcode)
                } else {
                    // ask user for ISBN
                    enterManualISBNDialog()
                }
            }
        } else {
            // ask user for ISBN
            enterManualISBNDialog()
        }
    }

    /**
     * In bulk mode the camera is paused and the user is only told to turn bulk scanning off.
     * Outside bulk mode the camera keeps running while the entry dialog is shown; its handler gets
     * the activity.
     */
    private fun enterManualISBNDialog() {
        if (this.bulkOn) {
            this.onPause()
            Helper.showDialog("Add Manually", "This item cannot be added while bulk scanning is" +
                    " on because the barcode isn't a valid ISBN number. Turn bulk scanning off to" +
                    " add this item.", "OK", null ,this,
                ManualIsbnCancelResume(this))
        } else {
            Helper.showDialog("Invalid", "This is an invalid barcode, please manually enter the" +
                    " ISBN so that we can return an accurate result.", "OK", "" , this,
                ManualIsbnEntry(this))
        }
    }

    // region BUTTON CLICKS
    fun extensionOn5(view: View) {
        // Clearing previousScan lets the same code be processed again under the new mode.
        previousScan = ""
        qrOn = false
        ext = true
        ext5on = true
        ext2on = false
        // The decoder now accepts only UPC_EAN_EXTENSION; ext=true also switches validation and
        // the plus_code flag sent to the server.
        changeToExt()
        barcodeView.setStatusText("Scan Barcodes with +5 Extension")

        // Change UI on top buttons
        val normal = findViewById<Button>(R.id.buttonNormal)
        // The selected mode button is drawn black on white and the other two white on dark gray,
        // with the other two enabled.
        normal.setTextColor(Color.WHITE)
        normal.setBackgroundColor(Color.DKGRAY)
        normal.isEnabled = true
        val ext2 = findViewById<Button>(R.id.buttonExtension2)
        ext2.setTextColor(Color.WHITE)
        ext2.setBackgroundColor(Color.DKGRAY)
        ext2.isEnabled = true

        val ext5 = findViewById<Button>(R.id.buttonExtension5)
        ext5.setTextColor(Color.BLACK)
        ext5.setBackgroundColor(Color.WHITE)
    }

    fun extensionOn2(view: View) {
        previousScan = ""
        qrOn = false
        ext = true
        ext5on = false
        ext2on = true
        // Same decoder as +5 mode; only the ext2on and ext5on flags and the status text differ.
        changeToExt()
        barcodeView.setStatusText("Scan Barcodes with +2 Extension")

        // Change UI on top buttons
        val normal = findViewById<Button>(R.id.buttonNormal)
        normal.setTextColor(Color.WHITE)
        normal.setBackgroundColor(Color.DKGRAY)
        normal.isEnabled = true
        val ext5 = findViewById<Button>(R.id.buttonExtension5)
        ext5.setTextColor(Color.WHITE)
        ext5.setBackgroundColor(Color.DKGRAY)
        ext5.isEnabled = true

        val ext2 = findViewById<Button>(R.id.buttonExtension2)
        ext2.setTextColor(Color.BLACK)
        ext2.setBackgroundColor(Color.WHITE)
    }

    fun extensionOff(view: View) {
        previousScan = ""
        qrOn = false
        ext = false
        ext5on = false
        ext2on = false
        // Returns to the plain product formats, with CODE_39 added for the custom and music
        // configs.
        changeToNormal()
        barcodeView.setStatusText("Scan Normal Barcodes")

        // Change UI on top buttons
        val normal = findViewById<Button>(R.id.buttonNormal)
        normal.setTextColor(Color.BLACK)
        normal.setBackgroundColor(Color.WHITE)

        val ext2 = findViewById<Button>(R.id.buttonExtension2)
        ext2.setTextColor(Color.WHITE)
        ext2.setBackgroundColor(Color.DKGRAY)
        ext2.isEnabled = true

        val ext5 = findViewById<Button>(R.id.buttonExtension5)
        ext5.setTextColor(Color.WHITE)
        ext5.setBackgroundColor(Color.DKGRAY)
        ext5.isEnabled = true
    }

    // end onClicks

    private fun qrOn() {
        // Only qrOn and ext change here, so ext5on and ext2on keep their earlier values.
        qrOn = true
        ext = false
        changeToQr()
        barcodeView.setStatusText("Scan Normal or QR Barcodes")
    }

    private fun changeBarcodeTypes(formats: Collection<BarcodeFormat>) {
        // A new DefaultDecoderFactory replaces the previous one, so the format list passed in is
        // the complete set; it does not add to the current one.
        barcodeView.barcodeView.decoderFactory = DefaultDecoderFactory(formats)
    }


    fun bulkScanOn(view: View) {
        previousScan = ""
        val bulkButton = findViewById<Button>(R.id.buttonBulk)
        // The button text stands for the state: text equal to button_bulk_scan_on means bulk is
        // on, so a click turns it off. Red marks the on state.
        if (bulkButton.text == getString(R.string.button_bulk_scan_on)) {
            bulkButton.text = getString(R.string.button_bulk_scan_off)
            bulkButton.setBackgroundColor(themeColor)
            bulkOn = false
        } else {
            bulkButton.text = getString(R.string.button_bulk_scan_on)
            bulkButton.setBackgroundColor(Color.RED)
            bulkOn = true
        }
    }

    fun flashlightOn(view: View) {
        val flashButton = findViewById<Button>(R.id.buttonLight)
        // Same text-as-state toggle as bulk scanning, driving the scanner view's torch.
        if (flashButton.text == getString(R.string.button_light_on)) {
            flashButton.text = getString(R.string.button_light_off)
            flashButton.setBackgroundColor(Color.RED)
            barcodeView.setTorchOn()
        } else {
            flashButton.text = getString(R.string.button_light_on)
            flashButton.setBackgroundColor(themeColor)
            barcodeView.setTorchOff()
        }
    }

    fun manualEntry(view: View) {
        // The camera stays paused while the dialog is open; both buttons call onResume to restart
        // it.
        onPause()
        val activity = this
        val context: Context = this
        val builder = MaterialAlertDialogBuilder(context, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)

        builder.apply {
            setTitle("Manual Barcode Entry")
            setMessage("Enter all of the numbers listed for your barcode:")
        }
        // Set up the input
        val input = EditText(context)
        input.gravity = Gravity.CENTER_HORIZONTAL
        input.inputType = InputType.TYPE_CLASS_NUMBER
        // The key listener allows only digits and x in number mode.
        input.keyListener = DigitsKeyListener.getInstance("0123456789x")

        //--- This portion is used for showing and focusing keyboard automatically ---
        input.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            input.post {
                // Posting delays the keyboard request until the input has a window, which is
                // needed when requestFocus runs before the dialog is shown.
                val inputMethodManager =
                    getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        input.requestFocus()

        builder.setView(input)

        // Set up the buttons
        builder.setPositiveButton("OK") { dialog, which ->
            // Here we need to get input
            activity.mManualBarcode = input.text.toString()
            // Make sure that barcode only uses 0-9 and x...
            val allowedChars = setOf<Char>('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X', 'x')
            // The typed text is cut down to digits, X and x, so spaces or dashes are removed; for
            // example "0-12345 67890-5" becomes "0123456789005".
            activity.mManualBarcode = activity.mManualBarcode.filter { it in allowedChars}

            if (activity.mManualBarcode.length != 12) {
                activity.mManualBarcode.removePrefix("0")
            }
            // Show typed barcode in barcodeView
            activity.barcodeView.setStatusText(activity.mManualBarcode)

            activity.beepManager.playBeepSoundAndVibrate()
            // The lookup starts in its own coroutine, so the onResume just below restarts the
            // camera before the result arrives.
            activity.lookupBarcode(activity.mManualBarcode)

            // resume camera in case user wants to scan instead
            activity.onResume()
        }
        builder.setNegativeButton("Cancel") { dialog, which ->
            // resume camera
            activity.onResume()
            dialog.cancel()
        }

        // ISBN configs get a neutral ABC/123 button that switches the input between number and
        // text keyboards.
        if (Config.typeOfCode == "isbn") {
            builder.setTitle("Manual Barcode or ISBN Entry")
            builder.setMessage("Enter all of the numbers listed for your barcode or ISBN:")
            builder.setNeutralButton("ABC", null)
            // Override default neutral button to keep dialog open after click
            val tmpDialog = builder.create()
            // The neutral listener is attached after show because a click listener set through the
            // builder would close the dialog; this one keeps it open.
            tmpDialog.setOnShowListener{
                val b = tmpDialog.getButton(AlertDialog.BUTTON_NEUTRAL)
                b.setOnClickListener {
                    // Change Dialog to InputType.TYPE_CLASS_TEXT
                    if (input.inputType == InputType.TYPE_CLASS_NUMBER) {
                        // Letters typed in text mode are still removed by the OK handler's filter,
                        // which keeps only digits and X or x.
                        input.inputType = InputType.TYPE_CLASS_TEXT
                        b.text = "123"
                    } else {
                        input.inputType = InputType.TYPE_CLASS_NUMBER
                        b.text = "ABC"
                    }
                    //Dialog will not dismiss after click so you can change EditText Type if necessary
                }
            }
            // Only the ISBN branch needs the dialog object before it is shown, to attach the
            // neutral listener.
            tmpDialog.show()
        } else {
            // barcode, not isbn; don't need alphanumeric keyboard option
            // Create and show the AlertDialog
            builder.show()
        }
    }
    // endregion

    public override fun onResume() {
        // Besides restarting the camera, this resets the decoder from the mode flags, because each
        // dialog pause and direct resume should leave the scanner in the user's chosen mode.
        super.onResume()
        barcodeView.resume()
        if (qrOn) {
            changeToQr()
        } else {
            if (this.ext) {
                changeToExt()
            } else {
                changeToNormal()
            }
        }
    }

    public override fun onPause() {
        // Called directly before dialogs as well as by the system; it only pauses the scanner
        // view.
        super.onPause()
        barcodeView.pause()
    }

    private fun changeToQr() {
        // QR scanning adds QR_CODE to the same product formats as normal mode.
        val formats: MutableList<BarcodeFormat> = mutableListOf(
            BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.CODE_128)
        // Code 39 is accepted only for the custom and music configs, both here and in
        // changeToNormal.
        if (Config.configType == "custom" || Config.configType == "music") {
            // add CODE_39 format
            formats.add(BarcodeFormat.CODE_39)
        }
        this.changeBarcodeTypes(formats)
    }

    private fun changeToExt() {
        // change the decodeFormats to extension only
        val ext = listOf(BarcodeFormat.UPC_EAN_EXTENSION)
        this.changeBarcodeTypes(ext)
    }

    private fun changeToNormal() {
        // change the decodeFormats back to original value
        val formats: MutableList<BarcodeFormat> = mutableListOf(BarcodeFormat.EAN_13,
            BarcodeFormat.EAN_8, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128)
        // Keep this list in step with changeToQr, which differs only by adding QR_CODE.
        if (Config.configType == "custom" || Config.configType == "music") {
            // add CODE_39 format
            formats.add(BarcodeFormat.CODE_39)
        }
        this.changeBarcodeTypes(formats)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The scanner view handles the key first; only keys it does not consume reach the default
        // activity handling.
        return (this.barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event))
    }
}
