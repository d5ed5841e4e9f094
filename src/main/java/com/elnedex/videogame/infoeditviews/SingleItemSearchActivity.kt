/*
 * Lets the user pick one text value for a field, either from a list saved on the device or from
 * suggestions fetched from the server, and returns it to the calling screen as the activity
 * result. The FieldItem passed in the launching intent supplies the column name and table details
 * used both for the Paper storage key and for the server request. Typing starts a delayed
 * coroutine that calls doSearch, which fills searchResults and a cursor that the SearchView shows
 * as suggestions. Choosing a suggestion goes through addItem, which saves the value to the local
 * list and then finishes with it. The local list is shared by the RecyclerView and by the add and
 * delete paths, and the whole list is written back to Paper after every change.
 */
package com.elnedex.videogame.infoeditviews

import android.app.SearchManager
import android.content.Intent
import android.database.MatrixCursor
import android.os.Bundle
import android.provider.BaseColumns
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.SimpleCursorAdapter
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivitySingleItemSearchBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.showSoftKeyboard
import io.paperdb.Paper
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SingleItemSearchActivity : BaseActivity(), CoroutineScope {

    lateinit var binding: ActivitySingleItemSearchBinding
    /**
     * This context carries no Job of its own, so each search is tracked through the job field
     * instead. Plain launch calls would run on IO, but the search launch asks for Main.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO
    /**
     * Holds only the most recent search coroutine. It is replaced on each non-empty keystroke and
     * cancelled on the next keystroke and in onDestroy.
     */
    private lateinit var job: Job
    var fieldItem = FieldItem()
    /**
     * The latest server items with a trailing "Create New Name" entry. Cursor rows are added in
     * this same order, so a suggestion position indexes straight into this list: two server items
     * give three rows, and position 2 is the sentinel.
     */
    var searchResults = mutableListOf<Map<String, Any?>>()
    /**
     * The locally saved values for this field. The RecyclerView adapter is built with this list,
     * and addItem and the delete dialog change it before calling notifyDataSetChanged.
     */
    var listItems = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySingleItemSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        @Suppress("DEPRECATION")
        fieldItem = intent.extras?.getSerializable("fieldItem") as FieldItem

        setupToolbar(R.id.tb_single_item_search, fieldItem.fieldName)

        binding.apply {

            pbSingleItemSearch.visibility = View.INVISIBLE

            // Creating the Job here gives onDestroy something to cancel even if the user never
            // types.
            job = Job()
            // Maps the cursor's text column, which has the same name as
            // SearchManager.SUGGEST_COLUMN_TEXT_1, into text1 of the simple_list_item_1 row
            // layout.
            val from = arrayOf("suggest_text_1")
            val to = intArrayOf(android.R.id.text1)

            // Starts with no cursor. Each search supplies a fresh one through changeCursor.
            val suggestionsAdapter = SimpleCursorAdapter(
                this@SingleItemSearchActivity,
                android.R.layout.simple_list_item_1, null, from, to,
                0
            )

            svSingleItemSearch.apply {
                this.suggestionsAdapter = suggestionsAdapter
                isIconifiedByDefault = false
                setOnQueryTextListener(object : SearchView.OnQueryTextListener {

                    override fun onQueryTextSubmit(query: String): Boolean {
                        return false
                    }

                    override fun onQueryTextChange(query: String): Boolean {

                        // Each keystroke cancels the pending search, so only the query left
                        // unchanged for 500 ms reaches the server. On the first keystroke this
                        // cancels the idle Job created in onCreate. A search cancelled while
                        // loading never reaches its own hide step, so the bar is hidden here.
                        job.cancel()
                        pbSingleItemSearch.visibility = View.INVISIBLE
                        val columns = listOf(
                            BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
                            SearchManager.SUGGEST_COLUMN_INTENT_DATA
                        )
                        // A new cursor is built for each keystroke. The _id column is the one a
                        // CursorAdapter requires.
                        val cursor = MatrixCursor(columns.toTypedArray())
                        // Drops the previous suggestions right away, so results for an older query
                        // are not shown while the new one is pending.
                        suggestionsAdapter.changeCursor(null)

                        // An empty query leaves the suggestions cleared and starts no search.
                        if (query.isNotEmpty()) {
                            job = launch(Dispatchers.Main) {
                                delay(500)
                                withContext(Dispatchers.Main) {
                                    pbSingleItemSearch.visibility = View.VISIBLE
                                }
                                // The callback runs only when the server answers PASS. Otherwise
                                // the cursor stays empty, but it is still installed and the
                                // progress bar is still hidden.
                                doSearch(query) {
                                    // Each row gets its index as _id, the value in the field's
                                    // column as its text, and a fixed intent-data string.
                                    searchResults.forEachIndexed { index, item ->
                                        cursor.addRow(
                                            listOf(
                                                index.toString(), item[fieldItem.columnName].asString(),
                                                "COLUMN_INTENT_DATA"
                                            )
                                        )
                                    }
                                }
                                suggestionsAdapter.changeCursor(cursor)
                                withContext(Dispatchers.Main) {
                                    pbSingleItemSearch.visibility = View.INVISIBLE
                                }
                            }
                        }
                        return false
                    }
                })
            }

            listItems = Paper.book().read(
                "${Config.displayName}_${fieldItem.columnName}_data",
                mutableListOf()
            )

            rvSingleItemSearch.apply {
                layoutManager = LinearLayoutManager(this@SingleItemSearchActivity)
                adapter = SingleItemSearchRecyclerAdapter(
                    listItems,
                    object : SingleItemSearchTouchListener {
                        // Tapping a saved value returns it as it is, without changing the list.
                        override fun itemSelected(position: Int) {
                            onFinished(listItems[position])
                        }

                        override fun itemLongTouch(position: Int) {
                            // Long-press asks for confirmation. The value is removed and the list
                            // saved again only when the first button is chosen.
                            Helper.showDialog(
                                getString(R.string.item_search_delete_dialog_title),
                                getString(R.string.item_search_delete_dialog_message),
                                getString(R.string.button_yes),
                                getString(R.string.button_no),
                                this@SingleItemSearchActivity
                            ) { button ->
                                if (button) {
                                    listItems.removeAt(position)
                                    Paper.book().write(
                                        "${Config.displayName}_${fieldItem.columnName}_data",
                                        listItems
                                    )
                                    adapter!!.notifyDataSetChanged()
                                }
                            }
                        }
                    })
                this.addDivider()
            }

            svSingleItemSearch.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
                override fun onSuggestionSelect(position: Int): Boolean {
                    return false
                }

                // Returning true marks the click as handled, so SearchView does not run its
                // default suggestion handling.
                override fun onSuggestionClick(position: Int): Boolean {

                    val item = searchResults[position]
                    val itemName = item[fieldItem.columnName].asString()

                    // This is the sentinel row that doSearch appends. Matching is by its text.
                    if (itemName == "Create New Name") {
                        // Create the name

                        val builder = MaterialAlertDialogBuilder(
                            this@SingleItemSearchActivity,
                            R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog
                        )

                        val editText = EditText(this@SingleItemSearchActivity)
                        // Fills the field with the current query and puts the cursor at the end.
                        editText.setText(binding.svSingleItemSearch.query)
                        editText.setSelection(editText.text.length)
                        showSoftKeyboard(editText)

                        editText.setPadding(40, 40, 40, 40)
                        editText.textSize = 20f
                        builder.apply {
                            setTitle(R.string.item_search_add_new_name_dialog_title)
                            setView(editText)
                            setPositiveButton(R.string.button_add) { _, _ ->
                                addItem(editText.text.toString())
                            }
                            // Cancel clears the query and focus but keeps this screen open.
                            setNegativeButton(R.string.button_cancel) { _, _ ->
                                binding.svSingleItemSearch.setQuery("", false)
                                this@SingleItemSearchActivity.binding.svSingleItemSearch.clearFocus()
                            }
                        }
                        val dialog: AlertDialog = builder.create()
                        dialog.show()

                    } else {
                        // An existing server value is also added to the local list. There is no
                        // duplicate check, so choosing a value that is already saved stores a
                        // second copy.
                        addItem(itemName)
                    }
                    return true
                }
            })

            btnSingleItemSearchClear.setOnClickListener {
                // Returns an empty string as the chosen value.
                onFinished("")
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending or running search must not call the server or touch the views after this.
        job.cancel()
    }

    /**
     * Appends the value, saves the whole list, refreshes the RecyclerView and resets the search
     * field, then finishes with the value. Both suggestion paths end here.
     */
    fun addItem(name: String) {
        listItems.add(name)
        Paper.book()
            .write("${Config.displayName}_${fieldItem.columnName}_data", listItems)
        binding.rvSingleItemSearch.adapter!!.notifyDataSetChanged()
        binding.svSingleItemSearch.setQuery("", false)
        binding.svSingleItemSearch.clearFocus()
        onFinished(name)
    }

    /**
     * Builds the request from fieldItem and the query and calls the server. On PASS it replaces
     * searchResults with the returned items plus the sentinel and then runs callback. On any other
     * result, searchResults keeps its previous contents and callback is not run.
     */
    suspend fun doSearch(query: String, callback: () -> Unit) {

        val values = mutableMapOf<String, Any?>().apply {
            this["table_prefix"] = Config.configType
            this["sub_table"] = fieldItem.subTable
            this["relationship"] = fieldItem.relationship
            this["column_name"] = fieldItem.columnName
            this["query"] = query
        }

        val result = Network.callServer(
            "https://api.sample-vendor.example/mobile/get_large_data_search.php",
            values
        )

        result.let {
            if (it["result"].asString() == "PASS") {
                val items = it["items"].asMapList().toMutableList()
                // The sentinel is appended last, so it is always the final suggestion. If the
                // server returns zero items, it is the only one.
                items.add(mapOf(fieldItem.columnName to "Create New Name"))
                searchResults = items
                callback()
            }
        }
    }

    /**
     * The result carries the chosen value, the same fieldItem, and the Constants.STRING_RESULT
     * request tag, so the caller can tell which field to update.
     */
    fun onFinished(value: String) {
        val data = Intent().apply {
            putExtra("data", value)
            putExtra("fieldItem", fieldItem)
            putExtra("request", Constants.STRING_RESULT)
        }
        setResult(RESULT_OK, data)
        finish()
    }
}
