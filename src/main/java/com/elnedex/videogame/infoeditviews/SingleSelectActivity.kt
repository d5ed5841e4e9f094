/*
 * Lets the user pick one string for a field from its predefined values merged with custom values
 * stored in Paper under a key built from the config type and column name. The merged list is
 * sorted case-insensitively, deduplicated and shown through SingleSelectAdapter. A row tap returns
 * that string, and the clear button returns an empty string; both return a string result with the
 * FieldItem and close the activity. For addable fields, an add menu action opens a dialog that
 * saves a new custom value and rebuilds the list in place.
 */
package com.elnedex.videogame.infoeditviews

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.widget.addTextChangedListener
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivitySingleSelectBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.addDivider
import io.paperdb.Paper

class SingleSelectActivity : BaseActivity() {
    private lateinit var binding: ActivitySingleSelectBinding
    var fieldItem: FieldItem = FieldItem()
    /**
     * Full merged list, used by the add dialog's duplicate check.
     */
    private var allItems: List<String> = emptyList()
    /**
     * The adapter holds this exact list instance, so it must only be cleared and refilled, never
     * reassigned, or the adapter would keep showing stale data.
     */
    var listItems: MutableList<String> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySingleSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fieldItem = ((intent.extras)?.getSerializable("fieldItem") as FieldItem)
        setupToolbar(R.id.tb_single_select, fieldItem.fieldName)
        // Runs before the adapter is created so the first layout already has the rows.
        populateData()
        binding.rvSingleSelect.layoutManager = LinearLayoutManager(this)
        binding.rvSingleSelect.adapter = SingleSelectAdapter(listItems, fieldItem, object : SingleSelectTouchListener {
            override fun itemSelected(position: Int) {
                // The position indexes listItems, the same list the adapter displays.
                onFinished(listItems[position])
            }
        })
        binding.rvSingleSelect.addDivider()

        binding.btnClearSingleSelect.setOnClickListener {
            onFinished("")
        }
    }

    private fun populateData() {
        listItems.clear()
        // For configType "comic" and columnName "publisher" the key is "comic_publisher_items",
        // and an empty list is used when nothing has been stored yet.
        val customItems = Paper.book().read<MutableList<String>>("${Config.configType}_${fieldItem.columnName}_items", mutableListOf())
        // distinct is case-sensitive and keeps the first copy of each value. Values ["b","A"] plus
        // custom ["a","b"] sort stably to ["A","a","b","b"] and end as ["A","a","b"].
        allItems = (fieldItem.values + customItems).sortedBy { it.lowercase() }.distinct()
        listItems.addAll(allItems)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Without the addable flag no add action appears, so users cannot add custom values for
        // that field.
        if (fieldItem.addable) {
            menuInflater.inflate(R.menu.add_menu, menu)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.btn_add -> {
                val alertTitle = getString(R.string.title_add_item)
                val alertMessage = getString(R.string.message_add_item)
                showEditTextAlert(alertTitle, alertMessage)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    private fun showEditTextAlert(title: String, message: String) {
        val editText = EditText(this)
        editText.gravity = Gravity.CENTER_HORIZONTAL

        // The request is posted so it runs after the focus change has been handled. The listener
        // fires both when focus is gained and when it is lost.
        editText.onFocusChangeListener = View.OnFocusChangeListener { _, _ ->
            editText.post {
                val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
            }
        }

        editText.requestFocus()

        val dialog = MaterialAlertDialogBuilder(this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
                .setTitle(title)
                .setMessage(message)
                .setView(editText)
                .setPositiveButton(getString(R.string.button_add)) { _, _ ->
                    if (allItems.contains(editText.text.toString())) {
                        // The check is an exact, case-sensitive match, so "foo" is accepted when
                        // "Foo" already exists.
                        val alertTitle = getString(R.string.title_duplicate)
                        val alertMessage = getString(R.string.message_duplicate)
                        Helper.showSimpleAlert(alertTitle, alertMessage, this)
                    } else {
                        // Storage is read again here instead of using allItems, so only custom
                        // values are written back and predefined ones never get saved as custom.
                        val customItems = Paper.book().read<MutableList<String>>("${Config.configType}_${fieldItem.columnName}_items", mutableListOf())
                        customItems.add(editText.text.toString())
                        Paper.book().write("${Config.configType}_${fieldItem.columnName}_items", customItems)
                        populateData()
                        // A full refresh is needed because populateData changed the adapter's list
                        // in place.
                        binding.rvSingleSelect.adapter!!.notifyDataSetChanged()
                    }
                }
                .setNegativeButton(getString(R.string.dialog_cancel)) { dialog, _ ->
                    dialog.cancel()
                }.create()

        dialog.show()
        // The button only exists once the dialog is shown, so it is disabled after show(). It
        // stays disabled until non-blank text is entered, but surrounding spaces are kept when the
        // value is saved.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = false
        editText.addTextChangedListener(afterTextChanged = { s ->
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = !(s == null || s.isBlank())
        })
    }

    fun onFinished(value: String) {
        // Notify the results.
        val intent = Intent()
        // The clear button passes an empty string here, which the caller receives as the cleared
        // value.
        intent.putExtra("data", value)
        intent.putExtra("fieldItem", fieldItem)
        intent.putExtra("request", Constants.STRING_RESULT)
        setResult(RESULT_OK, intent)
        finish()
    }
}
