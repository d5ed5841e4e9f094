/*
 * Lets the user build a list of names for one field by searching the server and picking
 * suggestions, then hands the list back to the calling screen. The field comes in as a FieldItem
 * extra and the names already chosen come in as a JSON array in "value". Each query change cancels
 * the previous search job and starts a delayed one, whose results fill both searchResults and the
 * suggestion cursor in the same order, so a clicked suggestion's position indexes searchResults.
 * Chosen names go into listItems, which the recycler shows and which is returned as the result on
 * back press.
 */
package com.elnedex.videogame.infoeditviews

import android.app.SearchManager
import android.database.MatrixCursor
import android.os.Bundle
import android.provider.BaseColumns
import android.view.View
import android.widget.EditText
import android.widget.SearchView
import android.widget.SimpleCursorAdapter
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityMultiItemSearchBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.asStringList
import com.elnedex.videogame.helper.showSoftKeyboard
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MultiItemSearchActivity : BaseActivity(), CoroutineScope {
    lateinit var binding: ActivityMultiItemSearchBinding
    /**
     * Replaced by each new search; onQueryTextChange and onDestroy cancel whichever search is
     * current.
     */
    private lateinit  var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO
    /**
     * Supplies the column, sub table and relationship sent to the server and the key used to read
     * each result map.
     */
    var fieldItem: FieldItem = FieldItem()

    /**
     * Holds the latest successful results plus one trailing "Create New Name" entry, in the same
     * order as the suggestion cursor rows.
     */
    var searchResults = mutableListOf<Map<String, Any>>()
    var listItems = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultiItemSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The extra must be present, since the cast expects a FieldItem.
        fieldItem = intent.extras?.getSerializable("fieldItem") as FieldItem
        setupToolbar(R.id.tb_multi_item_search, fieldItem.fieldName)
        binding.pbMultiItemSearch.visibility = View.INVISIBLE
        // Set before any query change or onDestroy can call cancel on it.
        job = Job()
        binding.svMultiItemSearch.setIconifiedByDefault(false)
        // Shows the SUGGEST_COLUMN_TEXT_1 column of each cursor row in text1; it starts with no
        // cursor.
        val suggestionsAdapter = SimpleCursorAdapter(
            this,
            android.R.layout.simple_list_item_1,
            null,
            listOf(SearchManager.SUGGEST_COLUMN_TEXT_1).toTypedArray(),
            listOf(android.R.id.text1).toIntArray(),
            0
        )
        binding.svMultiItemSearch.setSuggestionsAdapter(suggestionsAdapter)
        binding.svMultiItemSearch.setOnQueryTextListener(
            object : SearchView.OnQueryTextListener {
                override fun onQueryTextChange(query: String?): Boolean {
                    // Cancelling the pending search restarts the 500 ms wait on every keystroke,
                    // so only the last query in a burst reaches the server. A search cancelled
                    // while loading never reaches its own hide step, so the bar is hidden here.
                    job.cancel()
                    binding.pbMultiItemSearch.visibility = View.INVISIBLE
                    val columns = listOf(BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA)
                    val cursor = MatrixCursor(columns.toTypedArray())
                    // Clears the old suggestions at once, so stale results do not show while the
                    // new search waits.
                    suggestionsAdapter.changeCursor(null)
                    if (query!!.isNotEmpty()) {
                        // Typing "ab" and then "abc" within 500 ms cancels the first job, so only
                        // "abc" is sent. An empty query starts no search and leaves the
                        // suggestions empty.
                        job = launch(Dispatchers.Main) {
                            // Debounce typing before querying the server
                            delay(500)
                            withContext(Dispatchers.Main) {
                                binding.pbMultiItemSearch.visibility = View.VISIBLE
                            }
                            doSearch(query)
                            {
                                // Rows follow searchResults order, with the index as _ID. For two
                                // results A and B the rows are (0, A), (1, B) and (2, "Create New
                                // Name").
                                searchResults.forEachIndexed { i, v ->
                                    cursor.addRow(listOf(i.toString(), v[fieldItem.columnName].asString(), "COLUMN_INTENT_DATA"))
                                }
                            }

                            // Runs even when the server does not answer PASS; then the cursor has
                            // no rows and no suggestions show.
                            suggestionsAdapter.changeCursor(cursor)

                            withContext(Dispatchers.Main) {
                                binding.pbMultiItemSearch.visibility = View.INVISIBLE
                            }
                        }


                    }

                    // Returning false lets the SearchView do its default handling.
                    return false
                }

                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }
            }
        )

        // "value" is expected to hold a JSON array of strings, the names already chosen. An absent
        // or empty value reads as an empty array.
        val value = (intent.extras?.getString("value", "") ?: "").ifEmpty { "[]" }
        // Blank entries are dropped, so ["", "X"] becomes ["X"].
        listItems = ObjectMapper().readValue(value, object: TypeReference<List<String>>() {}).asStringList().toMutableList()
        listItems.removeAll { it.isBlank() }
        val recyclerView = binding.rvMultiItemSearch
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        val adapter = MultiItemSearchRecyclerAdapter(listItems, object : MultiItemSearchTouchListener {
            // Removes the pressed name only after the user confirms in the dialog.
            override fun itemLongTouch(position: Int) {

                val title = getString(R.string.item_search_delete_dialog_title)
                val message = getString(R.string.item_search_delete_dialog_message)
                val positive = getString(R.string.button_yes)
                val negative = getString(R.string.button_no)

                Helper.showDialog(title, message, positive, negative, this@MultiItemSearchActivity) {
                    if (it) {
                        listItems.removeAt(position)
                        binding.rvMultiItemSearch.adapter!!.notifyDataSetChanged()
                    }
                }
            }
        })
        recyclerView.adapter = adapter
        recyclerView.addDivider()

        binding.svMultiItemSearch.setOnSuggestionListener(object: SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }

            // Position matches the searchResults index because the cursor rows were added in that
            // order. Returning true consumes the click, so the SearchView does not run its default
            // action for the suggestion.
            override fun onSuggestionClick(position: Int): Boolean {
                val name = searchResults[position][fieldItem.columnName].asString()
                // The trailing entry added by doSearch opens a dialog instead, with an editor
                // prefilled with the current query so the user can adjust it before adding.
                if (name == "Create New Name") {
                    val dialog = MaterialAlertDialogBuilder(this@MultiItemSearchActivity, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)

                    val edittext = EditText(this@MultiItemSearchActivity)
                    edittext.setText(binding.svMultiItemSearch.query)
                    edittext.setSelection(edittext.text.length)
                    edittext.showSoftKeyboard()
                    edittext.setPadding(40, 40, 40, 40)
                    edittext.textSize = 20F

                    dialog.setTitle(R.string.item_search_add_new_name_dialog_title)
                    dialog.setView(edittext)
                    dialog.setPositiveButton(R.string.button_add) { _, _ ->
                        addItem(edittext.text.toString())
                    }
                    // Cancelling clears the query and focus, just as adding does.
                    dialog.setNegativeButton(R.string.button_cancel) { _, _ ->
                        binding.svMultiItemSearch.setQuery("", false)
                        binding.svMultiItemSearch.clearFocus()
                    }
                    dialog.create().show()

                } else {
                    addItem(name)
                }
                return true
            }

        })

    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending or running search must not call the server or touch the views after this.
        job.cancel()
    }

    /**
     * Appends even if the name is already in the list. Clearing the query ends the current
     * suggestions and sets up the next search.
     */
    fun addItem(name: String) {
        listItems.add(name)
        binding.rvMultiItemSearch.adapter!!.notifyDataSetChanged()
        binding.svMultiItemSearch.setQuery("", false)
        binding.svMultiItemSearch.clearFocus()
    }


    /**
     * callback runs only when the server answers PASS, after searchResults has been replaced.
     * Otherwise searchResults keeps its previous contents.
     */
    suspend fun doSearch(query: String, callback: () -> Unit) {
        val params = mutableMapOf(
            "table_prefix" to Config.configType,
            "sub_table" to fieldItem.subTable,
            "relationship" to fieldItem.relationship,
            "column_name" to fieldItem.columnName,
            "query" to query,
        )

        val response = Network.callServer("https://api.catalog-service.example/mobile/get_large_data_search.php",  params)

        if (response["result"].asString() == "PASS") {
            searchResults = (response["items"].asMapList() as List<Map<String, Any>>).toMutableList()
            // Extra entry that lets the user add a name the search did not find
            searchResults.add(mapOf(fieldItem.columnName to "Create New Name"))
            callback.invoke()
        }

    }

    /**
     * The result is set before super, which finishes the activity; calling setResult after
     * finishing would not reach the caller.
     */
    override fun onBackPressed() {
        onFinished(listItems.toTypedArray())
        super.onBackPressed()
    }

    /**
     * Returns the chosen names under "data", the same FieldItem and Constants.STRING_ARRAY_RESULT
     * under "request", so the caller can tell which field the names belong to.
     */
    private fun onFinished(value: Array<String>?) {
        val returnIntent = Intent()
        returnIntent.putExtra("data", value)
        returnIntent.putExtra("fieldItem", fieldItem)
        returnIntent.putExtra("request", Constants.STRING_ARRAY_RESULT)
        setResult(RESULT_OK, returnIntent)
    }

}
