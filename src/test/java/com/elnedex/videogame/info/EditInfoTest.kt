/*
 * Exercises the item view and its editors against the test server. setUp saves one item through
 * save_item_v2.php and reads it back as the global workingItem; each test then opens InfoActivity
 * or an editor, works it through Robolectric shadows, saves, and reads the stored item back with
 * serverItem. Robolectric records started activities without launching them, so next, openEdit and
 * editField build each one from its Intent, and back or editField hand its result to the caller
 * with receiveResult. row scrolls a RecyclerView and idles the main looper before fetching a
 * holder, because rows that are not laid out have no view. One test points "server.url" at a
 * socket that never answers and then restores it to TestServer.port.
 */
package com.elnedex.videogame.info

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RatingBar
import android.widget.SearchView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.elnedex.videogame.R
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.infoeditviews.CountrySelectActivity
import com.elnedex.videogame.infoeditviews.MultiItemSearchActivity
import com.elnedex.videogame.infoeditviews.MultiSelectActivity
import com.elnedex.videogame.infoeditviews.SingleItemSearchActivity
import com.elnedex.videogame.infoeditviews.editimage.EditImageActivity
import com.elnedex.videogame.infoeditviews.editimage.ImageSelectActivity
import com.elnedex.videogame.infoeditviews.drilldown.SecondDrillDownActivity
import com.elnedex.videogame.infoeditviews.drilldown.ThirdDrillDownActivity
import com.elnedex.videogame.infoeditviews.editimage.WebImageSearchActivity
import com.elnedex.videogame.infoeditviews.multinamesearch.EditPersonNameActivity
import com.elnedex.videogame.waitUntil
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EditInfoTest {
    /**
     * The test server's port from reset; image URLs on the server are built from it.
     */
    private var port = 0

    /** A saved item on the server, opened as the working item the way the item list opens it. */
    @Before
    fun setUp() {
        port = TestServer.reset()
        Config.displayName = "Video Games"
        Config.currencyLocaleIdentifier = "en_US"
        CollectionData.isWishlist = false
        // User is global and shared by every test in the process; it is emptied before a new
        // account is made.
        User.user = ""
        // A plain started Activity serves as the Context for account creation and config setup.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        runBlocking {
            assertTrue(User.createAccount(activity))
            Config.setupApp(activity)
        }
        // The item is saved straight through the server, with its first image at a path on the
        // test server.
        call("save_item_v2.php", mapOf("user" to User.user, "user_id" to User.user_id, "table_prefix" to "videogame",
            "display_name" to "Video Games", "title" to "Starfall Harbor", "platform" to "Nintendo Switch", "play_time" to "0.5 hours",
            "image_url_1" to "http://127.0.0.1:$port/images/vg_starfall_harbor_switch.jpg"))
        // serverItem() requires exactly one stored item, so a save that added none or two fails
        // here.
        workingItem = serverItem().toMutableMap()
    }

    @Test
    fun everyEditorStoresItsValueOnTheServerAndInfoShowsIt() {
        workingItem["estimated_value"] = "en_JP 0" // yen, a currency with no fraction digits
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        // InfoActivity shows workingItem, so the saved title and platform must appear among its
        // row texts.
        assertTrue(shownTexts(info.findViewById(R.id.infoRecyclerView)).containsAll(listOf("Starfall Harbor", "Nintendo Switch")))
        // The edit intent is kept so the edit screen's result can be handed back to the item view.
        val (editIntent, edit) = openEdit(info)

        editField(edit, "title") { it.findViewById<TextView>(R.id.tv_title_text_view).text = "Moonrise Harbor" }
        editField(edit, "platform") { clickRow(it.findViewById(R.id.rv_single_select), "PlayStation 5") }
        editField(edit, "genre") {
            clickRow(it.findViewById(R.id.rv_multiSelect), "Action")
            clickRow(it.findViewById(R.id.rv_multiSelect), "Puzzle")
        }
        // The price has no locale of its own, so typing 1999 stores "en_US 1999" from
        // Config.currencyLocaleIdentifier, and the item view shows $19.99, the amount being in
        // cents.
        editField(edit, "price") { it.findViewById<TextView>(R.id.et_price).text = "1999" }
        // The estimated value keeps its existing en_JP locale, so the typed 1234 is stored as
        // "en_JP 1234".
        editField(edit, "estimated_value") { it.findViewById<TextView>(R.id.et_price).text = "1234" }
        editField(edit, "loaned") { it.findViewById<TextView>(R.id.et_loaned_to_name).text = "Robin" }
        // The play time editor is opened and left untouched, so the stored "0.5 hours" must
        // survive.
        editField(edit, "play_time") { }
        editField(edit, "country") { clickRow(it.findViewById(R.id.rv_country_select), "France") }
        // The purchase date row opens a DatePickerDialog in place, with no editor screen.
        row(edit.binding.editInfoRecyclerView, position(edit, "purchase_date")).performClick()
        with(ShadowDialog.getLatestDialog() as DatePickerDialog) {
            // DatePicker months count from zero: (2021, 2, 7) is March 7, stored unpadded as
            // "2021-3-7".
            updateDate(2021, 2, 7)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The rating is set on the row's own RatingBar, with no editor, and is stored as the
        // number 4.
        row(edit.binding.editInfoRecyclerView, position(edit, "personal_rating")).findViewById<RatingBar>(R.id.ratingBar).rating = 4f

        back(edit, info, editIntent)
        // The item view's texts are read before the save, which hands over to the main screen.
        val shown = shownTexts(info.findViewById(R.id.infoRecyclerView))
        save(info)

        val stored = serverItem()
        assertEquals("Moonrise Harbor", stored["title"])
        assertEquals("PlayStation 5", stored["platform"])
        // Multi-select stores a list, which the item view shows as one text joined by a newline.
        assertEquals(listOf("Action", "Puzzle"), stored["genre"])
        assertEquals("2021-3-7", stored["purchase_date"])
        assertEquals(4, (stored["personal_rating"] as Number).toInt())
        assertEquals("en_US 1999", stored["price"])
        assertEquals("en_JP 1234", stored["estimated_value"])
        assertEquals("Robin", stored["loaned"])
        assertEquals("France", stored["country"])
        assertEquals("0.5 hours", stored["play_time"])
        assertTrue(shown.toString(), shown.containsAll(listOf("Moonrise Harbor", "PlayStation 5", "Action\nPuzzle", "$19.99", "Robin", "France")))
    }

    @Test
    fun emptyRequiredTitleIsRefused() {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val (editIntent, edit) = openEdit(info)
        // Title is a required field; it is emptied here.
        editField(edit, "title") { it.findViewById<TextView>(R.id.tv_title_text_view).text = "" }
        back(edit, info, editIntent)

        shadowOf(info).clickMenuItem(R.id.save)
        // the save's loading dialog may show first: wait for the alert that names the missing field
        waitUntil("the missing-data alert") {
            // The alert names each missing field on a line starting with "- ".
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.contains("- Title") == true
        }
        // A refused save starts no screen, and the server keeps the original title.
        assertEquals(null, shadowOf(info).nextStartedActivity)
        assertEquals("Starfall Harbor", serverItem()["title"])
    }

    @Test
    fun webImageSearchResultBecomesImageOne() {
        // Item view, image slots, first slot, web search: the chosen result must be downloaded,
        // survive a failed crop and be uploaded on save.
        editImagesAndSave { select ->
            editImageOne(select) { editImage ->
                editImage.findViewById<View>(R.id.btn_web_search).performClick()
                val (searchIntent, search) = next(editImage, WebImageSearchActivity::class.java)
                val grid = search.findViewById<RecyclerView>(R.id.rv_image_search)
                // Search results arrive asynchronously.
                waitUntil { grid.adapter!!.itemCount > 0 }
                row(grid, 0).performClick()
                // The search screen's result goes to the image editor, which then writes the
                // picked image to a non-empty .jpg file.
                shadowOf(editImage).receiveResult(searchIntent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
                waitUntil { editImage.currentPhotoPath.endsWith(".jpg") && File(editImage.currentPhotoPath).length() > 0 }
                // a crop that fails keeps the image
                val found = editImage.currentPhotoPath
                editImage.binding.btnCrop.performClick()
                // The crop screen is not built; an error result is handed straight to the editor.
                shadowOf(editImage).receiveResult(shadowOf(editImage).nextStartedActivity, UCrop.RESULT_ERROR, Intent())
                assertEquals(found, editImage.currentPhotoPath)
            }
        }

        val url = serverItem()["image_url_1"].toString()
        // After the save, image 1 points at a newly named file under the server's /images/ path
        // instead of the original one.
        assertTrue(url, url.matches(Regex("http://127.0.0.1:$port/images/u\\d+_\\d+_1.jpg")))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the host's legacy graphics can't decode a picked image
    fun galleryPickIsCroppedAndUploaded() {
        // A 120×80 JPEG in the cache directory is the file the gallery pick returns.
        val picked = File(RuntimeEnvironment.getApplication().cacheDir, "picked.jpg")
        picked.outputStream().use { Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        editImagesAndSave { select ->
            editImageOne(select) { editImage ->
                editImage.binding.btnPhotoLibrary.performClick()
                // The picker's result carries the file's Uri.
                shadowOf(editImage).receiveResult(shadowOf(editImage).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
                // Crop is enabled once a picked image is loaded.
                assertTrue(editImage.binding.btnCrop.isEnabled)
                editImage.binding.btnCrop.performClick()
                val (cropIntent, crop) = next(editImage, UCropActivity::class.java)
                // UCropActivity finishes by itself once it has written the crop.
                waitUntil { crop.isFinishing }
                shadowOf(editImage).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
                // The crop keeps the full 120-pixel width.
                assertEquals(120, (editImage.binding.ivImage.drawable as BitmapDrawable).bitmap.width)
            }
        }

        // The uploaded file is downloaded from the server and decoded to check its size, 120×80.
        val stored = URL(serverItem()["image_url_1"].toString()).openStream().use { BitmapFactory.decodeStream(it) }
        assertEquals(120 to 80, stored.width to stored.height)
    }

    @Test
    fun deletedImageIsGoneAfterReload() {
        // Slots 1 and 2 share one image, so deleting slot 2 should leave exactly one image.
        workingItem["image_url_2"] = workingItem["image_url_1"]
        // A long press on slot 2's cover asks for confirmation, and the positive button deletes
        // it.
        editImagesAndSave { select ->
            row(select.findViewById(R.id.rv_select_image), 1).findViewById<View>(R.id.iv_cover).performLongClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }

        workingItem = serverItem().toMutableMap() // as Reload Collection reads it
        val reloaded = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        // The first row's image pager must hold one page after the reload.
        assertEquals(1, row(reloaded.findViewById(R.id.infoRecyclerView), 0).findViewById<ViewPager2>(R.id.vp_infoImages).adapter!!.itemCount)
    }

    @Test
    fun searchEditorsStoreFoundAndNewNames() {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val (editIntent, edit) = openEdit(info)

        // A single search stores the chosen name as a string, while the multi search below stores
        // a list.
        editField(edit, "publisher") { pickSuggestion(it.findViewById(R.id.sv_singleItemSearch), "lantern", 0) }
        editField(edit, "developer") { pickSuggestion(it.findViewById(R.id.sv_multiItemSearch), "kettle", 0) }
        editField(edit, "composer") { names ->
            pickSuggestion(names.findViewById(R.id.theSearchView), "Ada", 0)
            val (personIntent, person) = next(names, EditPersonNameActivity::class.java)
            person.findViewById<TextView>(R.id.firstNameEditText).text = "Ada"
            person.findViewById<TextView>(R.id.lastNameEditText).text = "Quill"
            shadowOf(person).clickMenuItem(R.id.btn_save_add)
            // The person screen's result goes back to the names editor, not to the edit screen.
            shadowOf(names).receiveResult(personIntent, shadowOf(person).resultCode, shadowOf(person).resultIntent)
        }
        back(edit, info, editIntent)
        save(info)

        val stored = serverItem()
        assertEquals("Lantern Bay Games", stored["publisher"])
        assertEquals(listOf("Kettle Works"), stored["developer"])
        // A person is stored as a map: the column name as the job, first and last as typed, and an
        // empty middle.
        assertEquals(listOf(mapOf("job" to "composer", "first" to "Ada", "middle" to "", "last" to "Quill")), stored["composer"])
    }

    @Test
    fun textEditorsStoreTheirText() {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val (editIntent, edit) = openEdit(info)

        editField(edit, "alternate_titles") { it.findViewById<TextView>(R.id.et_textList).text = "Starfall" }
        editField(edit, "game_summary") { it.findViewById<TextView>(R.id.theTextView).text = "Sail.\nTrade." }
        editField(edit, "quantity") { it.findViewById<TextView>(R.id.et_shortText).text = "3" }
        back(edit, info, editIntent)
        save(info)

        val stored = serverItem()
        assertEquals("Starfall", stored["alternate_titles"])
        assertEquals("Sail.\nTrade.", stored["game_summary"])
        // The quantity, typed as text, is stored as a number.
        assertEquals(3, (stored["quantity"] as Number).toInt())
    }

    @Test
    fun drillDownChoiceReachesTheItem() {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val (editIntent, edit) = openEdit(info)
        editField(edit, "languages") { first ->
            shadowOf(first).clickMenuItem(R.id.edit)
            val (secondIntent, second) = next(first, SecondDrillDownActivity::class.java)
            row(second.findViewById(R.id.secondDrillDownRecyclerView), 1).performClick()
            val (thirdIntent, third) = next(second, ThirdDrillDownActivity::class.java)
            clickRow(third.findViewById(R.id.rv_thirdDrillDown), "Subtitles")
            // Going back through both levels hands each result up, so the first list shows the
            // chosen pair.
            back(third, second, thirdIntent)
            back(second, first, secondIntent)
            assertTrue(shownTexts(first.findViewById(R.id.rv_firstDrillDown)).containsAll(listOf("French", "Subtitles")))
        }
        back(edit, info, editIntent)
        save(info)

        // A drill-down choice is stored as a list of maps with language and format keys.
        assertEquals(listOf(mapOf("language" to "French", "format" to "Subtitles")), serverItem()["languages"])
    }

    @Test
    fun wishlistToggleIsStored() {
        CollectionData.isWishlist = true
        workingItem["wishlist"] = 1 // as Item.getItemFromServer marks an item opened from the wishlist
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val (editIntent, edit) = openEdit(info)
        // The pre-ordered switch is found on its row in the edit list.
        with(row(edit.binding.editInfoRecyclerView, position(edit, "pre_ordered")).findViewById<CompoundButton>(R.id.sw_switch)) {
            isPressed = true // a tap presses the switch before it clicks
            performClick()
        }
        back(edit, info, editIntent)
        save(info)

        // The switch is stored as the number 1.
        assertEquals(1, (serverItem()["pre_ordered"] as Number).toInt())
    }

    @Test
    fun failedImageDownloadOfANewItemClosesTheSavingDialog() {
        // A new item whose image URL the server cannot serve.
        workingItem = mutableMapOf("title" to "Nova", "image_url_1" to "http://127.0.0.1:$port/images/missing.jpg")
        val edit = Robolectric.buildActivity(EditInfoActivity::class.java, Intent().putExtra("newItem", true)).setup().get()
        // Saving a new item from the edit screen downloads its image first; the failed download
        // must bring up the downloading error alert.
        shadowOf(edit).clickMenuItem(R.id.save)
        waitUntil("the image error") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == edit.getString(R.string.edit_image_downloading) }
        // The saving dialog must be closed once the error shows.
        assertFalse(edit.loadingDialog.dialog.isShowing)
    }

    @Test
    fun ratingRowsKeepTheirOwnValuesWhenScrolled() {
        // A second rating field is added to the shared config, giving two rating rows.
        Config.fieldItems.add(FieldItem("Fun", "fun_rating").apply { viewType = "rating" })
        workingItem["personal_rating"] = 4
        val edit = Robolectric.buildActivity(EditInfoActivity::class.java).setup().get()
        // the jumps leave the first rating row's holder in the pool, where the second row takes it
        for (column in listOf("personal_rating", "title", "languages", "fun_rating")) row(edit.binding.editInfoRecyclerView, position(edit, column))
        // workingItem still holds 4 afterwards, so binding the reused holder to fun_rating must
        // not change personal_rating.
        assertEquals(4, workingItem["personal_rating"])
    }

    @Test
    fun failedDeleteClosesTheLoadingDialog() {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val rv = info.findViewById<RecyclerView>(R.id.infoRecyclerView)
        // The second-to-last row of the item view is clicked, and its confirmation dialog's
        // positive button sends the delete.
        row(rv, rv.adapter!!.itemCount - 2).performClick()
        User.user = "nobody" // an account the server doesn't know, so it refuses the delete
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("the failure alert, loading dialog closed") {
            // Both must hold in the same check: the server's error message and a closed loading
            // dialog.
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text == "Unknown user" && !info.loadingDialog.dialog.isShowing
        }
    }

    @Test
    fun countryTappedInAReusedRowStaysTicked() {
        workingItem["country"] = "Afghanistan"
        val rv = open(CountrySelectActivity::class.java, "country").findViewById<RecyclerView>(R.id.rv_country_select)
        // With a country set, row 1's box starts ticked.
        val box = row(rv, 1).findViewById<CheckBox>(R.id.cb_single_select)
        assertTrue(box.isChecked)
        // Scrolls 40 px at a time until the box's holder is bound to another position; a detached
        // box, with no holder, counts as position 1 and scrolling goes on.
        waitUntil("the ticked box reused") { rv.scrollBy(0, 40); (rv.findContainingViewHolder(box)?.adapterPosition ?: 1) != 1 }
        // Tapping the reused box must leave it ticked.
        box.performClick()
        assertTrue(box.isChecked)
    }

    @Test
    fun listEditorsOpenWithNoValue() {
        // open passes no "value" extra, so both list editors start empty.
        assertEquals(listOf<String>(), open(MultiItemSearchActivity::class.java, "developer").listItems)
        assertEquals(listOf<String>(), open(MultiSelectActivity::class.java, "genre").checkedItems)
    }

    @Test
    fun clearingASearchWhileItLoadsHidesTheProgressBar() {
        // The single-item search is opened directly from its field item.
        val search = open(SingleItemSearchActivity::class.java, "publisher")
        // A socket that takes the call and never answers keeps the search loading, however fast the machine.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            System.setProperty("server.url", "http://127.0.0.1:${silent.localPort}")
            try {
                search.binding.svSingleItemSearch.setQuery("lantern", false)
                // The main looper's clock moves 600 ms forward, after which the search is under
                // way and its progress bar is visible.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
                assertEquals(View.VISIBLE, search.binding.pbSingleItemSearch.visibility)
                // Clearing the query must hide the bar even though the call has not returned.
                search.binding.svSingleItemSearch.setQuery("", false)
                shadowOf(Looper.getMainLooper()).idle()
                assertEquals(View.INVISIBLE, search.binding.pbSingleItemSearch.visibility)
            } finally {
                // The address is restored to the test server's port, not to the property's earlier
                // value.
                System.setProperty("server.url", "http://127.0.0.1:${TestServer.port}")
            }
        }
    }

    /** Opens the [column] field's editor [type] with its "fieldItem" extra only (no "value"). */
    private fun <T : Activity> open(type: Class<T>, column: String): T = Robolectric.buildActivity(type,
        Intent(RuntimeEnvironment.getApplication(), type).putExtra("fieldItem", Config.fieldItems.first { it.columnName == column })).setup().get()

    /** Types [query] into a search editor's box, waits for the server's suggestions and taps the one at [position]. */
    private fun pickSuggestion(search: SearchView, query: String, position: Int) {
        // submit is false, so only the text changes and no search is submitted.
        search.setQuery(query, false)
        // The main looper's clock moves 600 ms forward before the wait for the server's
        // suggestions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        waitUntil { search.suggestionsAdapter.count > 0 }
        // The SearchView's inner text box is looked up by the framework id "search_src_text".
        val box = search.findViewById<AutoCompleteTextView>(search.resources.getIdentifier("search_src_text", "id", "android"))
        // The box's item click listener is called with the position directly, as a tap on that
        // suggestion would be, with no parent or row view.
        box.onItemClickListener.onItemClick(null, null, position, position.toLong())
    }

    /** Builds the activity [from] started last. */
    private fun <T : Activity> next(from: Activity, type: Class<T>): Pair<Intent, T> {
        // nextStartedActivity removes the latest started intent as it returns it; its class must
        // be the expected type.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return intent to Robolectric.buildActivity(type, intent).setup().get()
    }

    private fun back(screen: Activity, caller: Activity, intent: Intent) {
        // onBackPressed lets the screen set its result and finish before that result is handed to
        // the caller.
        screen.onBackPressed()
        shadowOf(caller).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    /** Opens EditInfoActivity from the item view's Edit button. */
    private fun openEdit(info: InfoActivity): Pair<Intent, EditInfoActivity> {
        row(info.findViewById(R.id.infoRecyclerView), 0).findViewById<View>(R.id.btn_edit_info).performClick()
        // The Edit button may start its screen asynchronously, so the test waits for it.
        waitUntil { shadowOf(info).peekNextStartedActivity() != null }
        val intent = shadowOf(info).nextStartedActivity
        return intent to Robolectric.buildActivity(EditInfoActivity::class.java, intent).setup().get()
    }

    /** Item view → Edit → the image row's slots: works them, goes back to the item view and saves. */
    private fun editImagesAndSave(work: (ImageSelectActivity) -> Unit) {
        val info = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val (editIntent, edit) = openEdit(info)
        // Row 0 of the edit list is the image row.
        row(edit.binding.editInfoRecyclerView, 0).performClick()
        val (selectIntent, select) = next(edit, ImageSelectActivity::class.java)
        work(select)
        back(select, edit, selectIntent)
        back(edit, info, editIntent)
        save(info)
    }

    /** Opens the first slot's image editor, works it and goes back to the slots. */
    private fun editImageOne(select: ImageSelectActivity, work: (EditImageActivity) -> Unit) {
        row(select.findViewById(R.id.rv_select_image), 0).findViewById<View>(R.id.iv_cover).performClick()
        val (intent, editImage) = next(select, EditImageActivity::class.java)
        work(editImage)
        back(editImage, select, intent)
    }

    /** Taps the field's row, works the editor it opens, leaves it and hands its result back. */
    private fun editField(edit: EditInfoActivity, column: String, work: (Activity) -> Unit) {
        row(edit.binding.editInfoRecyclerView, position(edit, column)).performClick()
        val intent = shadowOf(edit).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val editorClass = Class.forName(intent.component!!.className) as Class<Activity>
        val editor = Robolectric.buildActivity(editorClass, intent).setup().get()
        work(editor)
        // An editor that finished itself during work already holds its result; any other is left
        // with back.
        if (editor.isFinishing) {
            shadowOf(edit).receiveResult(intent, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        } else {
            back(editor, edit, intent)
        }
    }

    /**
     * Gives -1 when no field has that column, and row then fails.
     */
    private fun position(edit: EditInfoActivity, column: String) = edit.listItems.indexOfFirst { it.field.columnName == column }

    /** Saves from the item view's menu and waits for the hand-over to the main screen. */
    private fun save(info: InfoActivity) {
        shadowOf(info).clickMenuItem(R.id.save)
        // Started activities are recorded app-wide, so the loaned-to screen's permission request may come first.
        waitUntil { shadowOf(info).nextStartedActivity?.getIntExtra("request", 0) == 2042 }
    }

    private fun row(rv: RecyclerView, position: Int): View {
        shadowOf(Looper.getMainLooper()).idle() // a pending relayout after an editor's result would undo the scroll
        rv.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        // The !! fails if the row was not laid out at that position.
        return rv.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Clicks the check box whose text is [text], scrolling the list to it. */
    private fun clickRow(rv: RecyclerView, text: String) {
        for (i in 0 until rv.adapter!!.itemCount) {
            // Each row is scrolled into view first, because rows off screen have no views to
            // search.
            val check = allViews(row(rv, i)).filterIsInstance<CheckBox>().firstOrNull { it.text == text }
            if (check != null) {
                check.performClick()
                return
            }
        }
        // No row had a check box with that text.
        throw AssertionError("no row $text")
    }

    /**
     * Scrolls through every row, collecting all the text views' texts in order.
     */
    private fun shownTexts(rv: RecyclerView): List<String> = (0 until rv.adapter!!.itemCount).flatMap { texts(row(rv, it)) }

    private fun texts(view: View): List<String> = allViews(view).filterIsInstance<TextView>().map { it.text.toString() }

    /**
     * Depth-first, with each view listed before its children.
     */
    private fun allViews(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { allViews(view.getChildAt(it)) } else emptyList()

    /**
     * single() fails unless the account holds exactly one item.
     */
    private fun serverItem(): Map<String, Any?> =
        call("get_user_collection.php", mapOf("user" to User.user, "user_id" to User.user_id, "table_prefix" to "videogame",
            "display_name" to "Video Games"))["items"].asMapList().single()

    /**
     * Blocks on the suspend call so test code can use the reply directly.
     */
    private fun call(path: String, params: Map<String, Any?>): Map<String, Any?> =
        runBlocking { Network.callServer(Constants.url + "/" + path, params) }
}
