/*
 * Shows the audio entries stored under the field's column in workingItem as one flat list, with a
 * header row for each language followed by that language's formats. The user can delete an entry
 * by long press, or open SecondDrillDownActivity from the menu to add entries. createListItems
 * rebuilds listItems from workingItem, and updateListItems refills that list in place and then
 * notifies the adapter. Both the delete dialog and the edit screen's OK result go through
 * updateListItems. On back, onFinished serializes the column's current entries to JSON and returns
 * them with the fieldItem as an OK result.
 */
package com.elnedex.videogame.infoeditviews.drilldown

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityFirstDrillDownBinding
import com.elnedex.videogame.helper.AudioRow
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem

class FirstDrillDownActivity : BaseActivity() {

    private lateinit var binding: ActivityFirstDrillDownBinding

    /**
     * onCreate replaces this with the FieldItem passed in the intent. Its columnName selects the
     * entry in workingItem, and its fieldName titles the toolbar.
     */
    var fieldItem = FieldItem()
    /**
     * The adapter holds this same list, so it must be changed in place and never reassigned, or
     * the adapter keeps showing the old rows.
     */
    var listItems = mutableListOf<AudioRow>()

    private val startForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // An OK result from the edit screen means workingItem may have changed, so the rows
            // are rebuilt from it.
            updateListItems()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityFirstDrillDownBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast throws if the extra is missing, so callers must always pass a FieldItem under
        // "fieldItem".
        fieldItem = intent?.extras?.getSerializable("fieldItem") as FieldItem

        setupToolbar(
            R.id.tb_first_drill_down,
            fieldItem.fieldName
        )

        // Filled before the adapter is created, so the first layout already shows the rows.
        createListItems()

        binding.rvFirstDrillDown.run {

            layoutManager = LinearLayoutManager(this@FirstDrillDownActivity)

            adapter = FirstDrillDownAdapter(listItems, object : FirstDrillDownTouchListener {

                override fun itemLongTouched(item: AudioRow) {

                    Helper.showDialog(
                        title = getString(R.string.item_search_delete_dialog_title),
                        message = getString(R.string.item_search_delete_dialog_message),
                        positiveText = getString(R.string.button_yes),
                        negativeText = getString(R.string.button_no),
                        context = this@FirstDrillDownActivity,
                    ) { confirmed ->

                        if (confirmed) {

                            // Replaces the column's value with a new list copied from the old one,
                            // minus the matches. Every entry with the pressed row's language and
                            // format is removed, so duplicates are deleted together.
                            workingItem[fieldItem.columnName] =
                                workingItem[fieldItem.columnName].asMapList()
                                    .toMutableList()
                                    .apply {
                                        removeIf {
                                            it["language"].asString() == item.language &&
                                                    it["format"].asString() == item.format
                                        }
                                    }

                            // The removed format disappears, and so does its header if it was that
                            // language's last entry.
                            updateListItems()
                        }
                    }
                }
            })
        }

        binding.rvFirstDrillDown.addDivider()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.first_drill_down_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the edit item launches the next screen; every item still falls through to super.
        if (item.itemId == R.id.edit)

            Intent(this, SecondDrillDownActivity::class.java)
                .apply {
                    putExtra("fieldItem", fieldItem)
                }
                .run {
                    startForResult.launch(this)
                }

        return super.onOptionsItemSelected(item)
    }

    private fun createListItems() {

        // Example: entries (en, stereo), (de, mono), (en, 5.1) give the rows header de, mono,
        // header en, stereo, 5.1. Languages are sorted and formats keep their stored order. An
        // empty list gives no rows.
        workingItem[fieldItem.columnName].asMapList().let { list ->

            val languages = list.map { it["language"].asString() }

            languages
                .distinct()
                .sorted()
                .forEach { language ->

                    listItems.add(
                        AudioRow(
                            type = RowType.HEADER,
                            language = language
                        )
                    )

                    list
                        .filter { it["language"].asString() == language }
                        .forEach { audio ->

                            listItems.add(
                                AudioRow(
                                    type = RowType.STRING_CELL,
                                    language = language,
                                    format = audio["format"].asString()
                                )
                            )
                        }
                }
        }
    }

    private fun updateListItems() {

        // Cleared first because createListItems only appends.
        listItems.clear()

        createListItems()

        // The whole list is redrawn, since rows can be added or removed anywhere.
        binding.rvFirstDrillDown.adapter!!.notifyDataSetChanged()
    }

    override fun onBackPressed() {
        // The result is set before super finishes the activity, so the caller receives it.
        onFinished()
        super.onBackPressed()
    }

    private fun onFinished() {
        // EditInfoActivity reads request PERSON_RESULT as a JSON list and stores it under the field.
        val intent = Intent()
        // Sends the column's full current list, whether or not anything was changed.
        intent.putExtra("data", ObjectMapper().writeValueAsString(workingItem[fieldItem.columnName].asMapList()))
        intent.putExtra("fieldItem", fieldItem)
        intent.putExtra("request", Constants.PERSON_RESULT)
        setResult(Activity.RESULT_OK, intent)
    }
}
