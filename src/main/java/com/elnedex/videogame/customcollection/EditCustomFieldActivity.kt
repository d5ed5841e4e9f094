/*
 * Lets the user name a collection field, pick its type and, for date pickers, its style, then
 * checks the name and stores the field. The FieldItem passed in the "field" extra is edited in
 * place. populateData rebuilds the row list from it, and the adapter shows those rows. The type
 * and style pickers are launched through startForResult with the same item, and their answers are
 * written back before the rows are rebuilt. For a new collection the field goes straight into
 * Config.workingFieldItems. Otherwise it is saved or updated through Config on an IO coroutine.
 * The caller learns of success only through RESULT_OK.
 */
package com.elnedex.videogame.customcollection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityCustomFieldBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.EditCustomFieldRow
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditCustomFieldActivity : BaseActivity() {

    private lateinit var binding: ActivityCustomFieldBinding
    var fieldItem: FieldItem = FieldItem()
    private var newCollection = false
    /**
     * Set when the incoming name is empty. It chooses the toolbar title and the Add/Save menu
     * title, and that title in turn picks the branch taken in onOptionsItemSelected.
     */
    private var newFieldItem = false
    // New fields have no id yet, so a field of a new collection is found by the column it came with.
    private var originalColumnName = ""
    /**
     * Left out of the duplicate-name check, so saving an existing field under its own name, in any
     * letter case, is not rejected.
     */
    private var originalFieldName = ""
    /**
     * This list is handed to the adapter once, so populateData refills it in place rather than
     * assigning a new list.
     */
    var items: MutableList<EditCustomFieldRow> = mutableListOf()
    internal val loadingDialog = LoadingDialog(this)
    /**
     * One handler serves both pickers, and the returned "request" extra tells which one answered.
     * A cancelled result, or one without data, changes nothing.
     */
    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            val intent = result.data ?: return@registerForActivityResult
            val request = intent.getIntExtra("request", 0)
            when (request) {
                Constants.SELECT_FIELD_TYPE -> {
                    println("Type Selected")
                    // The type's column name and default style overwrite the field's values only
                    // when they are non-empty, so a type without them keeps the current column and
                    // style.
                    val selectedType = intent.getSerializableExtra("data") as CustomFieldType
                    fieldItem.fieldType = selectedType.name
                    if (selectedType.columnName.isNotEmpty()) {
                        fieldItem.columnName = selectedType.columnName
                    }
                    fieldItem.viewType = selectedType.view
                    if (selectedType.defaultStyle.isNotEmpty()) {
                        fieldItem.styleValue = selectedType.defaultStyle
                    }
                    populateData()
                    binding.rvEditCustomField.adapter!!.notifyDataSetChanged()
                }
                Constants.SELECT_FIELD_STYLE -> {
                    val selectedStyle = intent.getStringExtra("data").toString()
                    // Maps the style label to a view type. For example, "Month and Year" gives
                    // datepickermonthyear, and any label not listed falls back to datepicker.
                    var vt = "datepicker"
                    when (selectedStyle) {
                        "Year" -> {
                            vt = "datepickeryear"
                        }
                        "Month and Year" -> {
                            vt = "datepickermonthyear"
                        }
                        "Full" -> {
                            vt = "datepicker"
                        }
                    }
                    fieldItem.styleValue = selectedStyle
                    fieldItem.viewType = vt
                    populateData()
                    binding.rvEditCustomField.adapter!!.notifyDataSetChanged()
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCustomFieldBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast expects the caller to always send a FieldItem. The original column and name are
        // read before any edit, so they still hold the values the field arrived with.
        fieldItem = intent.getSerializableExtra("field") as FieldItem
        originalColumnName = fieldItem.columnName
        originalFieldName = fieldItem.fieldName
        newCollection = intent.getBooleanExtra("new_collection", false) //if new collection do not query the db, just add field directly to global field items array
        newFieldItem = fieldItem.fieldName.isEmpty()
        if (newFieldItem){
            setupToolbar(R.id.tb_edit_custom_field, "Add Field")
        }else {
            setupToolbar(R.id.tb_edit_custom_field, "Edit Field")
        }
        populateData()
        binding.rvEditCustomField.layoutManager = LinearLayoutManager(this)
        binding.rvEditCustomField.addDivider()
        // The listener writes edits straight into fieldItem. Name edits do not rebuild rows, while
        // type and style picks go through startForResult and rebuild on return.
        binding.rvEditCustomField.adapter = EditCustomFieldAdapter(items, object: EditCustomFieldTouchListener {
            override fun typeSelected() {
                val intent = Intent(this@EditCustomFieldActivity, FieldTypeActivity::class.java)
                intent.putExtra("field", fieldItem)
                startForResult.launch(intent)
            }

            override fun styleSelected() {
                val intent = Intent(this@EditCustomFieldActivity, FieldValuesActivity::class.java)
                intent.putExtra("field", fieldItem)
                startForResult.launch(intent)
            }

            override fun nameChanged(name: String) {
                fieldItem.fieldName = name
            }
        })
    }

    override fun onPause() {
        super.onPause()
        // Dismissed here so the loader does not stay on screen once the activity is paused, for
        // example after finish following a save.
        loadingDialog.dismissDialog()
    }

    //Used to setup the view
    private fun populateData() {
        items.clear()
        items.add(EditCustomFieldRow(RowType.HEADER, "Field Name"))
        items.add(EditCustomFieldRow(RowType.EDIT_TEXT_CELL, fieldItem.fieldName))
        items.add(EditCustomFieldRow(RowType.HEADER, "Type of Field"))
        items.add(EditCustomFieldRow(RowType.DETAIL_CELL, null, fieldItem))
        if (fieldItem.fieldType == "Date Picker"){
            items.add(EditCustomFieldRow(RowType.DETAIL_CELL, null, fieldItem, fieldItem.styleValue))
        }
    }

    //Insert save item on toolbar
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.edit_field_toolbar, menu)
        return super.onCreateOptionsMenu(menu)
    }

    //Set the title of the save/add menu item
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // newFieldItem is fixed in onCreate, so the title stays Add or Save for the whole life of
        // the activity, even after a name is typed.
        val actionTitle = if (newFieldItem){ "Add" } else { "Save" }
        menu.findItem(R.id.save_add).title = actionTitle
        return super.onPrepareOptionsMenu(menu)
    }

    //Error checking and option handler
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //List of existing field names. Ensures no two fields can have the same name.
        val existingFields = Config.workingFieldItems.map { it.fieldName.lowercase(Locale.getDefault()) }.toMutableList()
        // remove drops one matching entry, so a field keeping its own name passes. For example,
        // with fields "Genre" and "Price", editing "Genre" to "genre" passes, but renaming it to
        // "price" is rejected.
        existingFields.remove(originalFieldName.lowercase(Locale.getDefault()))

        if (fieldItem.fieldName.isEmpty()) {                                    //Force a name on a new field
            Helper.showSimpleAlert("Field Name", "Enter a name for this field.", this)
        }
        else if (existingFields.contains(fieldItem.fieldName.lowercase(Locale.getDefault()))) {    //Test for use of a duplicate field name
            Helper.showSimpleAlert("Duplicate Name", "You already have a field with this name.", this)
        }
        else {
            // The branch is chosen by the menu title set in onPrepareOptionsMenu, so those labels
            // must match these strings exactly.
            if (item.title == "Add") {
                if (newCollection) {                //New collection scenario, just add the field to the global array
                    Config.workingFieldItems.add(fieldItem)
                    setResult(RESULT_OK)
                    finish()
                } else {
                    loadingDialog.showLoadingDialog("Saving...")
                    // The save runs off the main thread, and every UI step is switched back to
                    // Main.
                    CoroutineScope(Dispatchers.IO).launch {
                        // The result is set and the activity finishes only when the save returns
                        // true; on false the config has shown the error and only the loader goes.
                        if (Config.saveCustomField(fieldItem, this@EditCustomFieldActivity)) {
                            withContext(Dispatchers.Main) {
                                loadingDialog.dismissDialog()
                                setResult(RESULT_OK)
                                finish()
                            }
                        } else {
                            withContext(Dispatchers.Main) { loadingDialog.dismissDialog() }
                        }
                    }
                }
            } else {
                if (newCollection) {                //update global working collection field items array
                    //find field index
                    val index = Config.workingFieldItems.indexOfFirst { it.columnName == originalColumnName }
                    Config.workingFieldItems.removeAt(index)
                    Config.workingFieldItems.add(index, fieldItem)
                    setResult(RESULT_OK)
                    finish()
                } else {
                    loadingDialog.showLoadingDialog("Saving...")
                    // Same flow as the add branch, but it goes through updateCustomField.
                    CoroutineScope(Dispatchers.IO).launch {
                        if (Config.updateCustomField(fieldItem, this@EditCustomFieldActivity)) {
                            withContext(Dispatchers.Main) {
                                loadingDialog.dismissDialog()
                                setResult(RESULT_OK)
                                finish()
                            }
                        } else {
                            withContext(Dispatchers.Main) { loadingDialog.dismissDialog() }
                        }
                    }
                }
            }
        }
        // The super result is returned whatever branch ran. When a check fails, only the alert is
        // shown and the screen stays open.
        return super.onOptionsItemSelected(item)
    }

}
