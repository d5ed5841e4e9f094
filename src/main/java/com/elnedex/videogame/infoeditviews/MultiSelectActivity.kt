/*
 * Lets the user tick any number of strings for one field and hands them back to the caller as an
 * activity result. The caller passes a serialized FieldItem and a JSON array of strings that start
 * ticked. The choices are the field's own values merged with user-added strings, which Paper
 * stores under a key built from Config.configType and the column name. checkedItems and the
 * CheckRow list stay in step through the adapter's listener. Going back returns the sorted ticks,
 * and the clear button returns an empty array.
 */
package com.elnedex.videogame.infoeditviews

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityMultiSelectBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CheckRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asStringList
import io.paperdb.Paper

class MultiSelectActivity : BaseActivity() {

    private lateinit var binding: ActivityMultiSelectBinding
    var fieldItem: FieldItem = FieldItem()
    /**
     * Strings ticked right now: seeded from the "value" extra, toggled by each row click, and
     * returned as the result.
     */
    var checkedItems: MutableList<String> = mutableListOf()
    /**
     * Sorted, de-duplicated union of the field values and stored additions, also used to reject
     * duplicate additions.
     */
    var allItems = listOf<String>()
    /**
     * The adapter holds this same instance, so populateData refills it in place; assigning a new
     * list would leave the adapter showing the old rows.
     */
    var listItems: MutableList<CheckRow> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultiSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.btnClear.setOnClickListener {
            clearSelection()
        }

        val arguments = intent.extras
        // The `as` cast throws when the "fieldItem" extra is missing, so callers must always
        // supply it.
        fieldItem = arguments?.getSerializable("fieldItem") as FieldItem
        setupToolbar(R.id.tb_multi_select, fieldItem.fieldName)

        val values = intent.extras?.getString("value", "")

        // "value" is expected to hold a JSON array of strings, e.g. ["A","B"]. It seeds which rows
        // start ticked; an absent or empty value ticks none.
        checkedItems = ObjectMapper()
            .readValue(values.orEmpty().ifEmpty { "[]" }, object : TypeReference<List<String>>() {})
            .asStringList()
            .toMutableList()

        populateData()

        // Set up the RecyclerView
        binding.rvMultiSelect.layoutManager = LinearLayoutManager(this)
        binding.rvMultiSelect.adapter = MultiSelectAdapter(listItems, object : MultiSelectListener {
            override fun itemSelected(item: String) {
                // Toggles by membership: a click on a ticked string removes it and otherwise adds
                // it. The adapter has already set the row's isChecked by then.
                if (checkedItems.contains(item)) {
                    checkedItems.remove(item)
                } else {
                    checkedItems.add(item)
                }
            }
        })
        binding.rvMultiSelect.addDivider()
    }

    private fun populateData() {
        listItems.clear()
        val items: MutableList<String> = Paper.book().read("${Config.configType}_${fieldItem.columnName}_items", mutableListOf())

        // Sorting ignores case and runs before distinct. For example, values ["b","A"] plus stored
        // ["a","b"] sort stably to A, a, b, b, and distinct gives A, a, b, because only exact
        // matches merge.
        allItems = (fieldItem.values + items).sortedBy {
                it.lowercase()
            }.distinct()
        listItems.addAll(allItems.map {
            // Tick state comes from checkedItems, so a ticked string missing from allItems stays
            // in the result but gets no row.
            CheckRow(RowType.CHECKED_CELL, string = it, isChecked = checkedItems.contains(it))
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The add action appears only for fields marked addable.
        if (fieldItem.addable) {
            menuInflater.inflate(R.menu.add_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.btn_add -> {
                val title = getString(R.string.title_add_item)
                val message = getString(R.string.message_add_item)
                showEditTextAlert(title, message)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun showEditTextAlert(title: String, message: String) {
        val activity = this
        val editText = EditText(activity)
        editText.gravity = Gravity.CENTER_HORIZONTAL // Center text
        // The keyboard request is posted so that it runs after the focus change has been handled.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            editText.post {
                val keyboard = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                keyboard.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }
        editText.requestFocus()
        val dialog = MaterialAlertDialogBuilder(
            this,
            R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
        )
            .setTitle(title)
            .setMessage(message)
            .setView(editText)
            .setPositiveButton(getString(R.string.button_add)) { _, _ ->
                if (allItems.contains(editText.text.toString())) {
                    val titleError = getString(R.string.title_duplicate)
                    val message = getString(R.string.message_duplicate)
                    Helper.showSimpleAlert(titleError, message, context = activity)
                } else {
                    // Re-reads the stored list and appends to it, so additions build up per config
                    // type and column. The new string starts unticked.
                    val items: MutableList<String> = Paper.book().read("${Config.configType}_${fieldItem.columnName}_items", mutableListOf())
                    items.add(editText.text.toString())
                    Paper.book().write("${Config.configType}_${fieldItem.columnName}_items", items)
                    populateData()
                    // A full refresh is needed because populateData rebuilt every row in the
                    // shared list.
                    binding.rvMultiSelect.adapter!!.notifyDataSetChanged()
                }
            }
            .setNegativeButton(getString(R.string.dialog_cancel)) { dialog, _ ->
                dialog.cancel()
            }
            .create()
        dialog.show()
        // This must come after show(), because the dialog's buttons only exist once it is shown.
        // Add stays disabled until the text is non-blank.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Disable the add button if the EditText is blank
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = !s.isNullOrBlank()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun onBackPressed() {
        // Sorts the result ignoring case. It must be set before super.onBackPressed finishes the
        // activity.
        if (checkedItems.size > 1) {
            checkedItems.sortBy {
                it.lowercase()
            }
        }
        onFinished(checkedItems.toTypedArray())
        super.onBackPressed()
    }

    private fun clearSelection() {
        // Returns an empty array with RESULT_OK, so clearing is reported as a real, empty
        // selection.
        onFinished(arrayOf())
        finish()
    }

    /**
     * The result carries the strings under "data", the FieldItem, and a request tag, so the caller
     * can tell which field it belongs to.
     */
    private fun onFinished(value: Array<String>) {
        val intent = Intent().apply {
            putExtra("data", value)
            putExtra("fieldItem", fieldItem)
            putExtra("request", Constants.STRING_ARRAY_RESULT)
        }
        setResult(RESULT_OK, intent)

    }

}
