/*
 * Edits the list of people held in one field. The list arrives as JSON in the launching intent, is
 * shown in a RecyclerView and can grow from server search suggestions. The search runs after
 * typing pauses and fills searchResults, whose positions the suggestion listener reads, ending in
 * a "Create New Name" entry. Tapping a row or the create entry opens EditPersonNameActivity, and
 * its reply comes back through startForResult, which uses editedPosition from the last tap. On
 * back, the list is written back to JSON and returned with the field item under PERSON_RESULT.
 */
package com.elnedex.videogame.infoeditviews.multinamesearch

import android.app.SearchManager
import android.content.Intent
import android.database.MatrixCursor
import android.os.Bundle
import android.provider.BaseColumns
import android.view.View
import android.widget.SearchView
import android.widget.SimpleCursorAdapter
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityMultiNameSearchBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Network
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine context holds only a dispatcher and no Job, so launched coroutines are not tied to
 * the activity; the search coroutine is kept in job and cancelled by hand.
 */
class MultiNameSearchActivity : BaseActivity(), CoroutineScope {
    lateinit var binding: ActivityMultiNameSearchBinding
    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO

    /**
     * Replaced in onCreate from the "fieldItem" extra; its fieldName titles the toolbar and its
     * subTable, relationship and columnName go into every search request.
     */
    var fieldItem = FieldItem()
    /**
     * The last successful server reply plus a trailing "Create New Name" map; suggestion row i
     * shows searchResults[i], so click positions index straight into it.
     */
    var searchResults = mutableListOf<Map<String, Any?>>()
    /**
     * The people being edited; the recycler adapter is given this same list, so every change is
     * followed by notifyDataSetChanged.
     */
    var listItems = mutableListOf<Map<String, Any?>>()
    /**
     * Index of the row last tapped for editing; it stays -1 until a row is tapped, and then an
     * EDIT_NAME reply appends instead of replacing.
     */
    private var editedPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMultiNameSearchBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The cast fails if the extra is missing, since a null cannot be cast to the non-null
        // FieldItem.
        fieldItem = (intent.extras?.getSerializable("fieldItem") as FieldItem)
        setupToolbar(R.id.tb_multi_name_search, fieldItem.fieldName)

        binding.pbMultiNameSearch.visibility = View.INVISIBLE
        // Must exist before the first text change, because onQueryTextChange cancels it
        // unconditionally.
        job = Job()

        binding.theSearchView.isIconifiedByDefault = false
        // Starts with no cursor; each suggestion row shows only its SUGGEST_COLUMN_TEXT_1 value in
        // text1.
        val suggestionsAdapter = SimpleCursorAdapter(
            this,
            android.R.layout.simple_list_item_1,
            null,
            arrayOf(SearchManager.SUGGEST_COLUMN_TEXT_1),
            intArrayOf(android.R.id.text1),
            0
        )
        binding.theSearchView.suggestionsAdapter = suggestionsAdapter

        binding.theSearchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String?): Boolean {
                // Cancelling the previous search job means a search runs only after 500 ms with no
                // further typing, and a stale reply never fills the list. A search cancelled while
                // loading never reaches its own hide step, so the bar is hidden here.
                job.cancel()
                binding.pbMultiNameSearch.visibility = View.INVISIBLE
                val columns =
                    arrayOf(BaseColumns._ID, SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_INTENT_DATA)
                // The column order matches the lists given to addRow: index as id, formatted name,
                // then the intent data.
                val cursor = MatrixCursor(columns)
                // Clears old suggestions at once, so an empty query leaves the dropdown empty and
                // a new query shows nothing until its reply arrives.
                suggestionsAdapter.changeCursor(null)
                if (query!!.isNotEmpty()) {
                    job = launch(Dispatchers.Main) {
                        // Wait for typing to pause before querying the server
                        delay(500)
                        binding.pbMultiNameSearch.visibility = View.VISIBLE
                        // doSearch suspends on the network call; the callback runs only on a
                        // "PASS" reply, so on any other reply the cursor stays empty.
                        doSearch(query) {
                            // With two server hits, rows 0 and 1 show them and row 2 shows "Create
                            // New Name".
                            for ((i, row) in searchResults.withIndex()) {
                                cursor.addRow(
                                    listOf(i.toString(), Format.personName(row), "COLUMN_INTENT_DATA")
                                )
                            }
                        }
                        suggestionsAdapter.changeCursor(cursor)
                        binding.pbMultiNameSearch.visibility = View.INVISIBLE
                    }
                }
                return false
            }
        })

        // The "value" extra is expected to hold a JSON array of person maps. An absent or empty
        // value reads as an empty array.
        val theStringItems = (intent.extras?.getString("value", "") ?: "").ifEmpty { "[]" }
        // readValue throws on a string that is not a JSON array of objects.
        listItems = ObjectMapper().readValue<MutableList<Map<String, Any?>>>(theStringItems)
        with (binding.theListView) {
            layoutManager = LinearLayoutManager(this@MultiNameSearchActivity)
            addDivider()
            adapter = MultiNameSearchRecyclerAdapter(listItems, object : MultiNameSearchTouchListener {
                override fun itemSelected(position: Int) {
                    val person = listItems[position]
                    editedPosition = position
                    val intent = Intent(this@MultiNameSearchActivity, EditPersonNameActivity::class.java)
                    intent.putExtra("person", ObjectMapper().writeValueAsString(person))
                    // editedPosition is set first so the reply replaces this row.
                    startForResult.launch(intent)
                }

                override fun itemLongTouched(position: Int) {
                    Helper.showDialog("Delete", "Do you want to delete this person?", "Yes", "No", this@MultiNameSearchActivity, fun(result: Boolean) {
                        if (result) {
                            // Uses the position captured when the long press happened.
                            listItems.removeAt(position)
                            binding.theListView.adapter!!.notifyDataSetChanged()
                        }
                    })
                }
            })
        }

        binding.theSearchView.setOnSuggestionListener(object : SearchView.OnSuggestionListener {
            override fun onSuggestionSelect(position: Int): Boolean {
                return false
            }

            override fun onSuggestionClick(position: Int): Boolean {
                // The last suggestion is the "Create New Name" entry
                if (position == searchResults.size - 1) {
                    val intent = Intent(this@MultiNameSearchActivity, EditPersonNameActivity::class.java)
                    intent.putExtra("person", ObjectMapper().writeValueAsString(mapOf("job" to fieldItem.columnName)))
                    intent.putExtra("new_person", true)
                    startForResult.launch(intent)
                } else {
                    // Adds the search map unchanged; setResult(RESULT_OK) here carries no data.
                    listItems.add(searchResults[position])
                    binding.theListView.adapter!!.notifyDataSetChanged()
                    resetSearchView()
                    setResult(RESULT_OK)
                }
                return true
            }
        })
    }

    suspend fun doSearch(query: String, callback: () -> Unit) {
        val parameters = mutableMapOf(
            "table_prefix" to Config.configType,
            "sub_table" to fieldItem.subTable,
            "relationship" to fieldItem.relationship,
            "column_name" to fieldItem.columnName,
            "query" to query
        )
        val response = Network.callServer("https://www.games-catalog.example/mobile/get_large_data_search.php", parameters)
        // Any other result leaves searchResults as it was and skips the callback.
        if (response["result"].asString() == "PASS") {
            searchResults = response["items"].asMapList().toMutableList()
            searchResults.add(mapOf("first" to "Create New Name"))
            callback()
        }
    }

    /**
     * Registered as a field initializer, since the Activity Result API needs registration before
     * the activity is started.
     */
    private val startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null) {
                // The editor names the kind of reply in its "request" extra; a missing extra reads
                // as 0.
                val requestCode = data.getIntExtra("request", 0)
                // EDIT_NAME returns an edited person. It replaces the entry that was tapped in place,
                // keeping the list order. If none was tapped, it is appended.
                if (requestCode == Constants.EDIT_NAME) {
                    val dataString = data.getStringExtra("data") ?: ""
                    val updatedValue = ObjectMapper().readValue<Map<String, Any?>>(dataString)
                    val index = editedPosition
                    if (index != -1) {
                        listItems.removeAt(index)
                        listItems.add(index, updatedValue)
                    }
                    else {
                        listItems.add(updatedValue)
                    }
                } else if (requestCode == Constants.NEW_NAME) {
                    val dataString = data.getStringExtra("data") ?: ""
                    val newValue = ObjectMapper().readValue<Map<String, Any?>>(dataString)
                    listItems.add(newValue)
                }
                binding.theListView.adapter!!.notifyDataSetChanged()
            }
        }
        // Runs for every reply, cancelled or not, so the query text never survives a trip to the
        // editor.
        resetSearchView()
    }

    private fun resetSearchView() {
        // Passing false clears the text without submitting it.
        binding.theSearchView.setQuery("", false)
        binding.theSearchView.clearFocus()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A pending or running search must not call the server or touch the views after this.
        job.cancel()
    }

    override fun onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives the edited list.
        onFinished(ObjectMapper().writeValueAsString(listItems))
        super.onBackPressed()
    }

    /**
     * Packs the JSON list, the field item and PERSON_RESULT so the caller can tell which field the
     * reply belongs to.
     */
    fun onFinished(value: String) {
        val intent = Intent()
        intent.putExtra("data", value)
        intent.putExtra("fieldItem", fieldItem)
        intent.putExtra("request", Constants.PERSON_RESULT)
        setResult(RESULT_OK, intent)
    }
}
