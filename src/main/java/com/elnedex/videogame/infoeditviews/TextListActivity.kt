/*
 * Edits one text field while offering a history of past values saved in preferences under the
 * field's column name plus "_items". Tapping a history row, or going back with non-empty text,
 * moves that value to the front of the history, saves it and returns it as the activity result.
 * Long pressing a row offers to delete it. The history list is shared with the adapter, so each
 * change to it is followed by a notify call or by finishing.
 */
package com.elnedex.videogame.infoeditviews

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityTextListBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Prefs
import com.elnedex.videogame.helper.addDivider

class TextListActivity : BaseActivity() {

    private lateinit var binding: ActivityTextListBinding
    var fieldItem: FieldItem = FieldItem()
    /**
     * Loaded in onCreate before the adapter is built, so the adapter holds this same list object.
     */
    var listItems = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityTextListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fieldItem = intent.extras?.getSerializable("fieldItem") as FieldItem
        setupToolbar(R.id.tb_text_list, fieldItem.fieldName)

        listItems = Prefs.getArrayList(fieldItem.columnName + "_items", this)

        val value = intent.extras?.getString("value", "") ?: ""
        binding.etTextList.setText(value)
        // A field limit of zero or less falls back to 500 characters.
        val maxChar = fieldItem.maxCharacters.takeIf { it > 0 } ?: 500
        // Appends the length filter to any filters the field already has instead of replacing
        // them.
        binding.etTextList.filters += InputFilter.LengthFilter(maxChar)
        binding.tilTextList.setCounterMaxLength(maxChar)
        // The counter only shows near the limit: with 500 it appears once the text reaches 481
        // characters.
        binding.tilTextList.isCounterEnabled = value.length > maxChar - 20
        binding.etTextList.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                binding.tilTextList.isCounterEnabled = s.length > maxChar - 20
            }
        })

        binding.rvTextList.apply {
            layoutManager = LinearLayoutManager(this@TextListActivity)
            addDivider()
            adapter = TextListAdapter(listItems, object : TextListTouchListener {
                override fun itemSelected(position: Int) {
                    val data = listItems[position]
                    // Removing and then inserting at index 0 moves the chosen value to the top of
                    // the history without duplicating it.
                    listItems.remove(data)
                    listItems.add(0, data)
                    Prefs.saveArrayList(listItems, fieldItem.columnName + "_items", this@TextListActivity)
                    onFinished(data)
                    finish()
                }

                override fun itemLongTouch(position: Int) {
                    val alertDialog = MaterialAlertDialogBuilder(
                        this@TextListActivity,
                        R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
                    )
                    alertDialog.setTitle("Delete")
                    alertDialog.setMessage("Do you want to delete this item?")
                    alertDialog.setPositiveButton("Yes") { _, _ ->
                        listItems.removeAt(position)
                        adapter!!.notifyItemRemoved(position)
                        Prefs.saveArrayList(listItems, fieldItem.columnName + "_items", this@TextListActivity)
                    }
                    alertDialog.setNegativeButton("No") { _, _ -> }
                    alertDialog.show()
                }
            })
        }
    }

    override fun onBackPressed() {
        val data = binding.etTextList.text.toString()
        // Empty text is still returned as the result but is never added to the history.
        if (data.isNotEmpty()) {
            if (listItems.contains(data)) {
                listItems.remove(data)
            }
            listItems.add(0, data)
            Prefs.saveArrayList(listItems, fieldItem.columnName + "_items", this)
        }
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        onFinished(data)
        super.onBackPressed()
    }

    private fun onFinished(value: String) {
        val intent = Intent()
        intent.putExtra("data", value)
        intent.putExtra("fieldItem", fieldItem)
        intent.putExtra("request", Constants.STRING_RESULT)
        setResult(Activity.RESULT_OK, intent)
    }
}
