/*
 * Edits the list of custom fields for a collection, working on Config.workingFieldItems rather
 * than Config.fieldItems. onCreate seeds that working list with a single required Title field for
 * a new collection, or with the entries of Config.fieldItems otherwise. populateData mirrors the
 * working list into items, which the adapter displays. The adapter's listener opens
 * EditCustomFieldActivity for edits and additions, and each OK result rebuilds the rows. Deletes,
 * moves and the didMakeChanges flag drive the Save item, which calls saveConfigChanges, or
 * Config.createCustomCollection followed by a return to MainActivity for a new collection.
 */
package com.elnedex.videogame.customcollection

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityCustomizeFieldsBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.EditCustomRow
import com.elnedex.videogame.helper.EditCustomRowType
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.saveConfigChanges
import com.elnedex.videogame.main.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CustomizeFieldsActivity: BaseActivity() {

    // Views
    private lateinit var binding: ActivityCustomizeFieldsBinding

    // Data Vars
    var didMakeChanges = false
    /**
     * Read from the "new_collection" extra. When true, deletes stay local, Save is retitled
     * Create, and the menu action calls createCollection.
     */
    var newCollection = false
    /**
     * The same list instance is handed to the adapter, so populateData refills it in place instead
     * of reassigning it. The list always ends with one ADD_CELL row.
     */
    var items: MutableList<EditCustomRow> = mutableListOf()
    /**
     * Taken from the "name" extra, or empty if the extra is absent. It is used only by
     * createCollection, which also copies it into Config.displayName.
     */
    private var collectionName = ""

    // Loading Dialog
    val loadingDialog = LoadingDialog(this)

    // Field Edit Result
    private val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            val resultCode = result.resultCode
            // Only an OK result rebuilds the rows from Config.workingFieldItems; any other result
            // code leaves the list untouched.
            if (resultCode == RESULT_OK) {
                populateData()
                // A full refresh is required because populateData cleared and refilled the list
                // the adapter holds.
                binding.customizeFieldsRv.adapter!!.notifyDataSetChanged()
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomizeFieldsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_customize_custom_fields, "Customize Fields")

        //Get field definitions
        Config.workingFieldItems.clear()
        // The working list was cleared just above, so both branches below start from empty. A
        // missing extra means an existing collection is being edited.
        newCollection = intent.getBooleanExtra("new_collection", false)
        collectionName = intent.getStringExtra("name") ?: ""

        // update working field items
        if (newCollection) {
            // Add a default column
            val field =  FieldItem("Title","title")
            // This field's columnName is "title", with no "column_" prefix, so
            // nextAvailableColumnNumber skips it when numbering new columns.
            field.required = 1
            field.viewType = "text"
            field.fieldType = "Text Field"
            field.infoLabelLocation = "title"
            Config.workingFieldItems.add(field)

        } else {
            // Copy current field list to working items
            Config.workingFieldItems.addAll(Config.fieldItems)
        }


        // create data list
        populateData()

        // create adapter
        binding.customizeFieldsRv.layoutManager = LinearLayoutManager(this)
        // The adapter receives items itself plus these callbacks. Every change that opens the
        // editor returns through startForResult.
        val adapter = CustomizeFieldsAdapter(items, this, object: CustomizeFieldsTouchListener {
            override fun editItemSelected(fieldItem: FieldItem) {
                val intent = Intent(this@CustomizeFieldsActivity, EditCustomFieldActivity::class.java)
                intent.putExtra("field", fieldItem)
                intent.putExtra("new_collection", newCollection)
                // The existing FieldItem is passed to the editor as an extra, together with the
                // new_collection flag.
                startForResult.launch(intent)
            }

            override fun addItemSelected() {
                // get new item
                if (Config.workingFieldItems.size <= 30) {
                    // The editor opens only while the working list holds at most 30 fields; beyond
                    // that, an alert is shown instead.
                    val intent = Intent(this@CustomizeFieldsActivity, EditCustomFieldActivity::class.java)
                    // The new field is not added to the working list here; it is only handed to
                    // the editor.
                    val newField = createNewFieldItem()
                    intent.putExtra("field", newField)
                    intent.putExtra("new_collection", newCollection)
                    startForResult.launch(intent)
                } else {
                    Helper.showSimpleAlert(
                        "Max Fields Reached",
                        "You've reached the maximum number of fields you can add to a custom collection.",
                        this@CustomizeFieldsActivity
                    )
                }
            }

            override fun itemMoved() {
                // Only the flag is set here, and invalidateOptionsMenu reruns onPrepareOptionsMenu
                // so Save appears for an existing collection.
                didMakeChanges = true
                // Enable save option
                invalidateOptionsMenu()
            }

            override fun deleteSelected(position: Int) {
                // position indexes items, whose rows match workingFieldItems one to one, with the
                // add row last.
                val item = items[position]

                // remove item
                if (newCollection) {
                    // A new collection has nothing stored yet, so the field is dropped at once
                    // from both the row list and the working list, with no confirmation.
                    items.removeAt(position)
                    Config.workingFieldItems.remove(item.field)
                    binding.customizeFieldsRv.adapter!!.notifyItemRemoved(position)
                } else {
                    // confirm item removal
                    val message = "Deleting this field will also delete any data associated with it. Are you sure you want to continue?"
                    Helper.showDialog(
                        "Delete",
                        message,
                        "Yes",
                        "No",
                        this@CustomizeFieldsActivity
                    ) { isSelected ->
                        if (isSelected) {
                            // show loader
                            loadingDialog.showLoadingDialog("Deleting...")

                            // The stored field is deleted off the main thread, and every UI step
                            // switches back to Dispatchers.Main.
                            CoroutineScope(Dispatchers.IO).launch {
                                // delete from config
                                val deleted = Config.deleteCustomField(item.field, this@CustomizeFieldsActivity)
                                // If deleteCustomField fails, only the loader is dismissed; the
                                // row stays.
                                if (deleted) {
                                    // remove locally
                                    withContext(Dispatchers.Main) {
                                        // dismiss loader
                                        loadingDialog.dismissDialog()

                                        // remove from array
                                        items.remove(item)
                                        binding.customizeFieldsRv.adapter!!.notifyItemRemoved(position)

                                        // Marks this activity's result as RESULT_OK once a stored
                                        // field has been deleted.
                                        setResult(RESULT_OK)
                                    }
                                } else {
                                    // dismiss loader; deleteCustomField has shown the error
                                    withContext(Dispatchers.Main) { loadingDialog.dismissDialog() }
                                }
                            }
                        }
                    }
                }
            }
        })
        binding.customizeFieldsRv.adapter = adapter
        binding.customizeFieldsRv.addDivider()

        // - Drag / Delete Support
        val callback = SimpleItemTouchHelperCallback(adapter)
        val touchHelper = ItemTouchHelper(callback)
        // The callback wraps the adapter, so drag and swipe gestures reach it; moves report back
        // through itemMoved.
        touchHelper.attachToRecyclerView(binding.customizeFieldsRv)
    }

    // ** Lifecycle Events

    override fun onPause() {
        super.onPause()
        // The loader is dismissed on every pause, including when the field editor is launched over
        // this screen.
        loadingDialog.dismissDialog()
    }

    // ** Universal Methods

    fun populateData() {
        // clear items
        items.clear()

        // add data items
        val rowItems = Config.workingFieldItems.map { EditCustomRow(EditCustomRowType.EDIT_CELL, it) }
        // One EDIT_CELL row per working field, in working-list order.
        items.addAll(rowItems)

        // add add cell
        items.add(EditCustomRow(EditCustomRowType.ADD_CELL))
    }

    /**
     * Builds a sortable, filterable text field. Its sortOrder equals the current field count, for
     * example 3 when three fields exist.
     */
    private fun createNewFieldItem(): FieldItem {
        // get new item
        val newItem = FieldItem()
        newItem.viewType = "text"
        newItem.fieldType = "Text Field"
        newItem.canSort = true
        newItem.canFilter = true
        newItem.sortOrder = Config.workingFieldItems.size
        newItem.columnName = "column_" + nextAvailableColumnNumber()
        return newItem
    }

    /**
     * Returns the lowest number in 1..workingFieldItems.size + 1 not already used by a "column_N"
     * name; with one more number than fields, one is always free. Example: Title, column_1,
     * column_3 gives size 3 and used {1, 3}, so 2. Any name starting with "column_" must end in an
     * integer, or toInt throws.
     */
    private fun nextAvailableColumnNumber(): Int {
        // get all column numbers
        val columnNumbers = mutableListOf<Int>()
        for (item in Config.workingFieldItems) {
            if (item.columnName.startsWith("column_")) {
                columnNumbers.add(item.columnName.removePrefix("column_").toInt())
            }
        }

        // get lowest unused column number
        val maxColumns = Config.workingFieldItems.size + 1
        for (i in 1..maxColumns) {
            if (!columnNumbers.contains(i)) return i
        }
        return 1
    }

    /**
     * Shows the loader, then branches on the string from saveConfigChanges: "success", "failed",
     * or any other text treated as an error message. Only a save made with successAlert set clears
     * didMakeChanges and refreshes the menu.
     */
    suspend fun saveChanges(successAlert: Boolean): Boolean {
        // show loading dialog
        loadingDialog.showLoadingDialog("Saving...")

        // save config
        val error = saveConfigChanges(this@CustomizeFieldsActivity)
        when (error) {
            "success" -> {
                if (successAlert) {
                    Helper.showErrorAlert("Changes Saved", "Your changes have been saved.", this@CustomizeFieldsActivity)
                    didMakeChanges = false
                    invalidateOptionsMenu()
                }
            }
            "failed" -> {
                // show error message
                Helper.showSimpleAlert("Local Saving Error", "An error occurred when trying to save your changes. Please try again.", this@CustomizeFieldsActivity)
            }
            else -> {
                // For an unrecognised result, the text itself is shown. Try Again repeats the save
                // without the success alert, and Discard Changes restores the working list from
                // Config.fieldItems.
                Helper.showDialog(
                    "Saving Error",
                    error,
                    "Try Again",
                    "Discard Changes",
                    this@CustomizeFieldsActivity
                ) { isSelected ->
                    if (isSelected) {
                        CoroutineScope(Dispatchers.Main).launch {
                            // With successAlert false, even a successful retry shows no alert and
                            // leaves didMakeChanges as it is.
                            this@CustomizeFieldsActivity.saveChanges(false)
                        }
                    } else {
                        // discard changes
                        Config.workingFieldItems.clear()
                        // Discarding refills the working list from Config.fieldItems and rebuilds
                        // the rows, so the screen matches the stored fields again.
                        Config.workingFieldItems.addAll(Config.fieldItems)
                        populateData()
                        binding.customizeFieldsRv.adapter!!.notifyDataSetChanged()
                        didMakeChanges = false
                        invalidateOptionsMenu()
                    }
                }
            }
        }

        // dismiss dialog
        loadingDialog.dismissDialog()
        // The return value reflects only this call's save, not any retry started from the dialog.
        return error == "success"
    }

    /**
     * Creates the collection off the main thread. It is used only for new collections, and on
     * success it leaves for MainActivity.
     */
    private fun createCollection() {
        // show loading dialog
        loadingDialog.showLoadingDialog("Saving...")

        CoroutineScope(Dispatchers.IO).launch {
            // save config; on failure the config has shown the error and only the loader goes
            if (!Config.createCustomCollection(collectionName, this@CustomizeFieldsActivity)) {
                // On failure only the loader is dismissed, and the screen stays open for another
                // attempt.
                withContext(Dispatchers.Main) { loadingDialog.dismissDialog() }
                return@launch
            }

            // update UI on main thread
            withContext(Dispatchers.Main) {
                loadingDialog.dismissDialog()
                // navigate to new collection
                Config.displayName = collectionName
                val intent = Intent(this@CustomizeFieldsActivity, MainActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP clears the activities above an existing MainActivity
                // in the task, this one included, and delivers the intent to that instance. The
                // "request" extra carries Constants.CREATE_COLLECTION.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.putExtra("request", Constants.CREATE_COLLECTION)
                startActivity(intent)
            }
        }
    }

    // ** Menu Methods

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // inflate menu items
        this.menuInflater.inflate(R.menu.customize_fields_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val saveItem = menu!!.findItem(R.id.customize_fields_save)
        // For a new collection, the item always stays visible, titled Create; otherwise Save shows
        // only after a change.
        if (newCollection) {
            saveItem.title = "Create"
        } else {
            saveItem.isVisible = didMakeChanges
        }


        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.customize_fields_save) {
            if (newCollection) {
                createCollection()
            } else {
                // saveChanges is a suspend function, so it is launched from a main-thread
                // coroutine.
                CoroutineScope(Dispatchers.Main).launch {
                    saveChanges(true)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // With no pending changes, the activity exits directly.
        if (didMakeChanges) {
            // inform user that changes will be lost
            Helper.showDialog(
                "Data Changed",
                "You have unsaved changes, do you want to save them before exiting?",
                "Yes",
                "No",
                this@CustomizeFieldsActivity
            ) { isSelected ->
                if (isSelected) {
                    CoroutineScope(Dispatchers.Main).launch {
                        // The activity exits only if the silent save succeeds; on failure, the
                        // save's own alert or dialog stays on screen.
                        if (saveChanges(false)) {
                            super.onBackPressed()
                        }
                    }
                } else {
                    // Exit
                    super.onBackPressed()
                }
            }
        } else {
            super.onBackPressed()
        }
    }

}
