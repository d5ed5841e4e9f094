/*
 * End-to-end Robolectric tests of custom collections against TestServer, covering naming one,
 * adding, typing, reordering and renaming its fields, creating it, adding an item and refusing
 * duplicates or failed server calls. Before each test the server and the global Config and
 * CollectionData values are reset and a new account is created. Robolectric does not chain
 * screens, so each test builds the next activity from the Intent the previous one started and
 * feeds results back with receiveResult. Server state is read back directly through
 * Network.callServer. editorRequest links editorFor to saveAndReturn, so a field editor must be
 * opened through editorFor before its result is returned.
 */
package com.elnedex.videogame.customcollection

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.Parcel
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.StartApp
import com.elnedex.videogame.TestServer
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.User
import com.elnedex.videogame.helper.asMap
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.workingItem
import com.elnedex.videogame.info.EditInfoActivity
import com.elnedex.videogame.infoeditviews.TextViewActivity
import com.elnedex.videogame.main.MainActivity
import com.elnedex.videogame.switchtab.CustomTitleActivity
import com.elnedex.videogame.switchtab.SwitchFragment
import com.elnedex.videogame.waitUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Create Your Own and the field editors, with the server replacement behind them (Everything build). */
@RunWith(RobolectricTestRunner::class)
class CustomCollectionEverythingTest {

    /**
     * The application context, used for account setup and for Intents built outside any activity.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The Intent that opened the current field editor; editorFor sets it and saveAndReturn routes
     * the editor's result back under it.
     */
    private var editorRequest = Intent()

    @Before
    fun newAccount() {
        // Config and CollectionData are process-wide objects that keep their values between tests,
        // so the display name and wishlist flag are put back here along with the server.
        TestServer.reset()
        Config.displayName = "Video Games"
        CollectionData.isWishlist = false
        // runBlocking waits for the account to exist and the app to be configured before any
        // screen is built.
        runBlocking { User.createAccount(app); Config.setupApp(app) }
    }

    @Test
    fun createdCoinsOpensEmptyTakesAnItemAndShowsItsCount() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Polls in 50 ms steps until no text on screen ends in an ellipsis, which the test takes
        // as loading having finished.
        waitUntil(advanceMs = 50) { StartApp.screenTexts(main.get()).none { it.endsWith("...") } }
        // The third bottom navigation item opens the tab whose list holds the collections and the
        // Create Your Own row.
        main.get().binding.navView.getChildAt(2).performClick()
        waitUntil(advanceMs = 50) { main.get().findViewById<RecyclerView>(R.id.switchRecyclerView)?.adapter != null }
        val switchList = main.get().findViewById<RecyclerView>(R.id.switchRecyclerView)
        // Create Your Own is the second-to-last row, so with, say, 6 rows it is position 4.
        row(switchList, switchList.adapter!!.itemCount - 2).performClick() // Create Your Own

        val title = Robolectric.buildActivity(CustomTitleActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        title.findViewById<EditText>(R.id.et_name).setText("Coins")
        title.findViewById<Button>(R.id.btn_next).performClick()
        // The fields screen is built from the Intent the title screen started, which carries the
        // new name.
        val fields = Robolectric.buildActivity(CustomizeFieldsActivity::class.java, shadowOf(title).nextStartedActivity).setup().get()
        val list = fields.findViewById<RecyclerView>(R.id.customize_fields_rv)
        addField(fields, list, "Denomination")
        addField(fields, list, "Date Acquired")
        // a second look at the date field: its type becomes Date Picker
        val editor = openEditor(fields, list, 2)
        pickType(editor, "Date Picker")
        saveAndReturn(editor, fields, "Save")
        // The add row is not listed because rowTexts drops rows without a tv_title view.
        assertEquals(listOf("Title", "Denomination", "Date Acquired"), rowTexts(list))

        // Draining the queue leaves only what Create starts for the peek below.
        while (shadowOf(fields).nextStartedActivity != null) Unit // the editors started so far
        // A new collection's toolbar action reads Create; for an existing one the same item reads
        // Save, as the other tests assert.
        assertEquals("Create", menu(fields, R.id.tb_customize_custom_fields, R.id.customize_fields_save))
        waitUntil(advanceMs = 50) { shadowOf(fields).peekNextStartedActivity() != null }
        val created = shadowOf(fields).nextStartedActivity
        assertEquals(2005, created.getIntExtra("request", 0))
        // The server keeps the fields in list order, each with the view type chosen, so the date
        // field is stored as datepicker.
        assertEquals(listOf("Title:text", "Denomination:text", "Date Acquired:datepicker"),
            serverConfigs()["Coins"].asMap()["fields"].asMapList().map { "${it["field_name"]}:${it["view"]}" })

        // the new collection opens, empty
        main.newIntent(created).pause().resume()
        // Both the custom config type and the toolbar title must change before the collection
        // counts as opened.
        waitUntil(advanceMs = 50) { Config.configType == "custom" && main.get().findViewById<TextView>(R.id.tb_global_title).text.toString() == "Coins" }
        assertEquals(0, CollectionData.collectionCount)

        // add without a barcode: the item editor with both fields
        while (shadowOf(main.get()).nextStartedActivity != null) Unit
        // Add first asks in an AlertDialog; its negative button is the no-barcode path, which
        // starts EditInfoActivity.
        shadowOf(main.get()).clickMenuItem(R.id.add)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val edit = Robolectric.buildActivity(EditInfoActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup().get()
        val rows = edit.findViewById<RecyclerView>(R.id.editInfoRecyclerView)
        // Rows 1, 2 and 3 of the item editor are Title, Denomination and Date Acquired, matching
        // title, column_1 and column_2 below.
        typeText(edit, row(rows, 1), "Lincoln Cent")
        typeText(edit, row(rows, 2), "1 cent")
        row(rows, 3).performClick()
        with(ShadowDialog.getLatestDialog() as DatePickerDialog) {
            // The month is zero-based, so 2021, 2, 7 is 7 March and the server stores 2021-3-7.
            updateDate(2021, 2, 7)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        workingItem["image_url_1"] = "delete" // the photo steps are the item editor's own tests
        // Runs the posted main-thread work from the date pick before Save reads the item.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(edit).clickMenuItem(R.id.save)
        waitUntil(advanceMs = 50) { shadowOf(edit).peekNextStartedActivity()?.getIntExtra("request", 0) == 2042 }
        // single() fails the test unless the collection holds exactly one item.
        val item = call("get_user_collection.php", mapOf("user" to User.user, "display_name" to "Coins"))["items"].asMapList().single()
        assertEquals(listOf("Lincoln Cent", "1 cent", "2021-3-7"), listOf(item["title"], item["column_1"], item["column_2"]))

        // the switch tab counts it
        main.get().binding.navView.getChildAt(2).performClick()
        // Polls the Coins row's count, which updates only after the switch tab reloads.
        waitUntil(advanceMs = 50) { switchRow(main.get(), "Coins")?.findViewById<TextView>(R.id.tv_count)?.text?.toString() == "1" }
    }

    @Test
    fun renamedAndReorderedFieldsAreKeptAfterARestart() {
        runBlocking {
            // Only the first field gets the title column; the others send a blank column_name, and
            // sort_order follows list order.
            val fields = listOf("Title" to "text", "Denomination" to "text", "Date Acquired" to "datepicker")
                .mapIndexed { i, (name, view) -> mapOf("field_name" to name, "view" to view, "sort_order" to i, "column_name" to if (i == 0) "title" else "") }
            // Creates Coins on the server directly, without the screens, then makes it current so
            // setupApp loads it.
            Network.callServer(Constants.url + "/save_config_custom.php", mapOf("user" to User.user, "display_name" to "Coins", "table_prefix" to "custom", "fields" to fields))
            Config.displayName = "Coins"
            Config.setupApp(app)
        }
        // the settings screen opens the list for the current custom collection
        val intent = Intent(app, CustomizeFieldsActivity::class.java).putExtra("new_collection", false)
        // new_collection false opens the fields list of the current collection instead of a new
        // one.
        val fields = Robolectric.buildActivity(CustomizeFieldsActivity::class.java, intent).setup().get()
        val list = fields.findViewById<RecyclerView>(R.id.customize_fields_rv)
        // Four rows are the three fields plus the add row.
        waitUntil(advanceMs = 50) { list.childCount == 4 }

        // drag: Date Acquired goes above Denomination; Title and the add row stay put
        val drag = SimpleItemTouchHelperCallback(list.adapter as CustomizeFieldsAdapter)
        val holders = (0 until 4).map { list.findViewHolderForAdapterPosition(it)!! }
        // Movement flags of 0 mean the Title row cannot be dragged; the next line asserts the same
        // for the add row.
        assertEquals(0, drag.getMovementFlags(list, holders[0]))
        assertEquals(0, drag.getMovementFlags(list, holders[3]))
        // Moving a field onto position 0 is refused, so Title stays first; moving Date Acquired
        // from 2 to 1 is accepted.
        assertEquals(false, drag.onMove(list, holders[1], holders[0]))
        assertEquals(true, drag.onMove(list, holders[2], holders[1]))
        // For an existing collection the action reads Save and stores the new order, confirmed by
        // the alert awaited next.
        assertEquals("Save", menu(fields, R.id.tb_customize_custom_fields, R.id.customize_fields_save))
        waitUntil(advanceMs = 50) { shownDialogText() == "Your changes have been saved." }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        // rename: Denomination becomes Face Value
        val editor = openEditor(fields, list, 2)
        // Row 1 of the field editor holds the name text box.
        row(editor.findViewById(R.id.rvEditCustomField), 1).findViewById<EditText>(R.id.edittext).setText("Face Value")
        saveAndReturn(editor, fields, "Save")
        // The rename keeps the field in place after the earlier reorder.
        assertEquals(listOf("Title", "Date Acquired", "Face Value"), rowTexts(list))

        // restart: the configs are read again and the list opened anew
        Config.allConfigs.clear()
        Config.fieldItems.clear()
        runBlocking { Config.setupApp(app) }
        val again = Robolectric.buildActivity(CustomizeFieldsActivity::class.java, intent).setup().get()
        val againList = again.findViewById<RecyclerView>(R.id.customize_fields_rv)
        waitUntil(advanceMs = 50) { againList.childCount == 4 }
        assertEquals(listOf("Title", "Date Acquired", "Face Value"), rowTexts(againList))
    }

    @Test
    fun refusesADuplicateCollectionName() {
        val title = Robolectric.buildActivity(CustomTitleActivity::class.java).setup().get()
        title.findViewById<EditText>(R.id.et_name).setText("movies")
        title.findViewById<Button>(R.id.btn_next).performClick()
        assertEquals("There is already a collection with this name", title.findViewById<EditText>(R.id.et_name).error.toString())
        // The duplicate name stops the flow on the title screen, with the error on the text box
        // and no screen started.
        assertNull(shadowOf(title).nextStartedActivity)

        // named after the check, the server refuses it at Create: the error shows and nothing opens
        title.findViewById<EditText>(R.id.et_name).setText("Coins")
        title.findViewById<Button>(R.id.btn_next).performClick()
        val fields = Robolectric.buildActivity(CustomizeFieldsActivity::class.java, shadowOf(title).nextStartedActivity).setup().get()
        // Coins is created on the server after the name check has passed, so Create on the fields
        // screen collides with it.
        call("save_config_custom.php", mapOf("user" to User.user, "display_name" to "Coins", "table_prefix" to "custom", "fields" to emptyList<Any>()))
        menu(fields, R.id.tb_customize_custom_fields, R.id.customize_fields_save)
        // Waits for both the error and a closed loading dialog, so a loader left showing over the
        // error fails the test.
        waitUntil("the create error alone", 50) { shownDialogText()?.startsWith("An error occurred") == true && !fields.loadingDialog.dialog.isShowing }
        assertNull(shadowOf(fields).nextStartedActivity)
    }

    @Test
    fun refusesAFieldNamedLikeAnother() {
        val title = Robolectric.buildActivity(CustomTitleActivity::class.java).setup().get()
        title.findViewById<EditText>(R.id.et_name).setText("Coins")
        title.findViewById<Button>(R.id.btn_next).performClick()
        val fields = Robolectric.buildActivity(CustomizeFieldsActivity::class.java, shadowOf(title).nextStartedActivity).setup().get()
        val list = fields.findViewById<RecyclerView>(R.id.customize_fields_rv)
        waitUntil(advanceMs = 50) { list.childCount > 0 }
        // The last child is the add row, which opens an empty field editor.
        list.getChildAt(list.childCount - 1).performClick()
        val editor = editorFor(fields)
        // TITLE differs from Title only in case and is still refused by the assertion below.
        editor.findViewById<RecyclerView>(R.id.rvEditCustomField).findViewById<EditText>(R.id.edittext).setText("TITLE")
        // Pressed directly rather than through saveAndReturn, because the editor stays open with
        // its alert.
        menu(editor, R.id.tb_edit_custom_field, R.id.save_add)
        waitUntil(advanceMs = 50) { shownDialogText() == "You already have a field with this name." }
        // The refused field never reaches the list.
        assertEquals(listOf("Title"), rowTexts(list))
    }

    @Test
    fun theFixedTitleRowOpensNoEditorAfterScrolling() {
        // Fifteen fields make the list longer than the screen, so scrolling recycles row holders.
        val list = coinsFields(listOf("Title") + (1..14).map { "Field $it" })
        waitUntil(advanceMs = 50) { list.childCount > 0 }
        // to the end and back: the title row takes a holder a later row had
        row(list, list.adapter!!.itemCount - 1)
        row(list, 0).performClick()
        // Tapping Title after the scroll must start no editor.
        assertNull(shadowOf(list.context as Activity).nextStartedActivityForResult)
    }

    @Test
    fun failedFieldSaveAndDeleteCloseTheirLoaders() {
        val list = coinsFields(listOf("Title", "Denomination"))
        // Three rows are Title, Denomination and the add row.
        waitUntil(advanceMs = 50) { list.childCount == 3 }
        val fields = list.context as CustomizeFieldsActivity
        // removed meanwhile on the server, e.g. from another device
        call("delete_config_custom_field.php", mapOf("user_id" to User.user_id, "config_type_id" to Config.configId,
            "id" to Config.fieldItems.first { it.fieldName == "Denomination" }.fieldId))
        // Denomination was already deleted on the server, so this editor's rename save fails.
        val editor = openEditor(fields, list, 1)
        row(editor.findViewById(R.id.rvEditCustomField), 1).findViewById<EditText>(R.id.edittext).setText("Face Value")
        menu(editor, R.id.tb_edit_custom_field, R.id.save_add)
        // The error must show with the editor's loading dialog closed.
        waitUntil("the editor's error alone", 50) { shownDialogText()?.startsWith("An error occurred") == true && !editor.loadingDialog.dialog.isShowing }

        // The delete icon on the Denomination row asks for confirmation, and the positive button
        // sends a delete that fails for the same field.
        list.getChildAt(1).findViewById<android.view.View>(R.id.deleteImage).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil("the list's error alone", 50) { shownDialogText()?.startsWith("An error occurred") == true && !fields.loadingDialog.dialog.isShowing }
        // The failed delete leaves the list as it was.
        assertEquals(listOf("Title", "Denomination"), rowTexts(list))
    }

    // ---------------------------------------------------------------- screen steps

    /** A custom collection Coins of text fields named [names] on the server, current, with its fields list open. */
    private fun coinsFields(names: List<String>): RecyclerView {
        runBlocking {
            // Every field is a text field; only the one named Title gets the title column.
            val fields = names.mapIndexed { i, name -> mapOf("field_name" to name, "view" to "text", "sort_order" to i, "column_name" to if (name == "Title") "title" else "") }
            Network.callServer(Constants.url + "/save_config_custom.php", mapOf("user" to User.user, "display_name" to "Coins", "table_prefix" to "custom", "fields" to fields))
            Config.displayName = "Coins"
            Config.setupApp(app)
        }
        val intent = Intent(app, CustomizeFieldsActivity::class.java).putExtra("new_collection", false)
        return Robolectric.buildActivity(CustomizeFieldsActivity::class.java, intent).setup().get().findViewById(R.id.customize_fields_rv)
    }

    /** Add row → field editor with the name typed in → Add; the row appears on the list. */
    private fun addField(fields: CustomizeFieldsActivity, list: RecyclerView, name: String) {
        // The rows load asynchronously, so this waits for at least the add row.
        waitUntil(advanceMs = 50) { list.childCount > 0 }
        list.getChildAt(list.childCount - 1).performClick()
        val editor = editorFor(fields)
        editor.findViewById<RecyclerView>(R.id.rvEditCustomField).findViewById<EditText>(R.id.edittext).setText(name)
        // A new field's editor action reads Add.
        saveAndReturn(editor, fields, "Add")
    }

    /**
     * row is a child index among the laid-out views, not an adapter position, so it matches only
     * while the list is unscrolled.
     */
    private fun openEditor(fields: CustomizeFieldsActivity, list: RecyclerView, row: Int): EditCustomFieldActivity {
        list.getChildAt(row).performClick()
        return editorFor(fields)
    }

    private fun editorFor(fields: Activity): EditCustomFieldActivity {
        // Takes the editor Intent from the fields screen's queue and keeps it in editorRequest for
        // saveAndReturn.
        editorRequest = shadowOf(fields).nextStartedActivityForResult.intent
        val editor = Robolectric.buildActivity(EditCustomFieldActivity::class.java, parceled(editorRequest)).setup().get()
        // Waits until the editor's rows have loaded before it is returned.
        waitUntil(advanceMs = 50) { editor.findViewById<RecyclerView>(R.id.rvEditCustomField).childCount > 0 }
        return editor
    }

    /** The request as a device hands it over, through a parcel: the editor gets its own copy of the field. */
    private fun parceled(intent: Intent): Intent = Parcel.obtain().run {
        intent.writeToParcel(this, 0)
        // The parcel must be rewound to 0 before reading back what was written, and it is recycled
        // once the copy exists.
        setDataPosition(0)
        Intent.CREATOR.createFromParcel(this).also { recycle() }
    }

    /** Type row → type list → the named type; its result goes back to the editor. */
    private fun pickType(editor: EditCustomFieldActivity, type: String) {
        val rows = editor.findViewById<RecyclerView>(R.id.rvEditCustomField)
        // Child 3 of the editor is the field type row, which starts the type list for a result.
        rows.getChildAt(3).performClick()
        val request = shadowOf(editor).nextStartedActivityForResult
        val types = Robolectric.buildActivity(FieldTypeActivity::class.java, request.intent).setup().get()
        val typeList = types.findViewById<RecyclerView>(R.id.rvFieldType)
        waitUntil(advanceMs = 50) { typeList.childCount > 0 }
        (0 until typeList.adapter!!.itemCount).map { row(typeList, it) }
            .first { it.findViewById<TextView>(R.id.tvTypeDesc).text.startsWith(type) }.performClick()
        // The type list's result code and data are fed back to the editor under the Intent that
        // started the list.
        shadowOf(editor).receiveResult(request.intent, shadowOf(types).resultCode, shadowOf(types).resultIntent)
        // Waits until the type row shows the chosen type.
        waitUntil(advanceMs = 50) { rows.childCount > 3 && rows.getChildAt(3).findViewById<TextView>(R.id.tv_title_item_right_detail).text == type }
    }

    /** The editor's Add/Save; its result goes back to the fields list. */
    private fun saveAndReturn(editor: EditCustomFieldActivity, fields: Activity, title: String) {
        assertEquals(title, menu(editor, R.id.tb_edit_custom_field, R.id.save_add))
        // The editor either finishes on success or stays open with an alert, so the poll ends on
        // either.
        waitUntil(advanceMs = 50) { editor.isFinishing || shownDialogText() != null }
        if (!editor.isFinishing) fail("Editor answered: " + shownDialogText())
        // The editor's result code goes back to the fields list under editorRequest, with no data.
        shadowOf(fields).receiveResult(editorRequest, shadowOf(editor).resultCode, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A text row of the item editor → the text screen with [text] typed in → back. */
    private fun typeText(edit: EditInfoActivity, row: android.view.View, text: String) {
        row.performClick()
        val intent = shadowOf(edit).nextStartedActivity
        val screen = Robolectric.buildActivity(TextViewActivity::class.java, intent).setup().get()
        screen.findViewById<TextView>(R.id.tv_title_text_view).text = text
        // Back from the text screen sets its result, which the next line passes to the item
        // editor.
        screen.onBackPressed()
        shadowOf(edit).receiveResult(intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
    }

    private fun switchRow(main: MainActivity, name: String): android.view.View? {
        val list = main.findViewById<RecyclerView>(R.id.switchRecyclerView) ?: return null
        val fragment = main.supportFragmentManager.fragments.firstOrNull { it is SwitchFragment } as? SwitchFragment ?: return null
        // The row is found through the fragment's listItems, taking its index as the adapter
        // position; -1 when absent gives null.
        val position = fragment.listItems.indexOfFirst { it.type == RowType.CHECKED_CELL && it.displayName == name }
        return if (position < 0) null else row(list, position)
    }

    /** Picks a toolbar menu item as a tap would and returns its title. */
    private fun menu(activity: Activity, toolbar: Int, item: Int): String {
        // Queued main-thread work runs first, so the toolbar menu is read as it is after setup.
        shadowOf(Looper.getMainLooper()).idle()
        val menu = activity.findViewById<Toolbar>(toolbar).menu
        val title = menu.findItem(item).title.toString()
        // performIdentifierAction runs the item as a tap would.
        menu.performIdentifierAction(item, 0)
        return title
    }

    /** The row's view at an adapter position, scrolled into view. */
    private fun row(list: RecyclerView, position: Int): android.view.View {
        list.scrollToPosition(position)
        // Idling lets the scroll lay out the row, so the view holder exists; the !! fails the test
        // if it does not.
        shadowOf(Looper.getMainLooper()).idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowTexts(list: RecyclerView): List<String> {
        shadowOf(Looper.getMainLooper()).idle()
        // Only rows laid out at the time are read.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }
    }

    /**
     * Null when there is no AlertDialog, it is hidden, or its message is blank.
     */
    private fun shownDialogText(): String? =
        (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.findViewById<TextView>(android.R.id.message)?.text?.toString()?.takeIf { it.isNotBlank() }

    private fun call(path: String, params: Map<String, Any?>) = runBlocking { Network.callServer("${Constants.url}/$path", params) }

    /**
     * The configs map is keyed by display name, as the lookup of Coins shows.
     */
    private fun serverConfigs(): Map<String, Any> = call("get_configs_and_tiers.php", mapOf("user" to User.user))["configs"].asMap()
}
