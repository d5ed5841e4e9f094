/*
 * Lists database search results for the user to pick from, as a two-column grid split into titled
 * sections. onCreate loads the results off the main thread and stores them in searchResults. They
 * come either from the JSON the scanner left in Helper.passedItems or from
 * DatabaseSearch.getItems. It then calls filterResults on the main thread, which narrows
 * searchResults with the filters in Config.dbFilterItems and hands the rest to sortResults.
 * sortResults rebuilds listItems as header and cell rows grouped by the Config.dbSort field and
 * sets a new adapter over it. Screens started from here report back through startForResult, which
 * either reruns filterResults or finishes this activity with a result for its caller.
 */
package com.elnedex.videogame.dbsearch

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.GridLayoutManager
import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.crashlytics.ktx.setCustomKeys
import com.google.firebase.ktx.Firebase
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityDatabaseItemSelectBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.DatabaseSearch
import com.elnedex.videogame.helper.DbSearchItemSelectRow
import com.elnedex.videogame.helper.HeaderItemDecoration
import com.elnedex.videogame.helper.Helper
import com.elnedex.videogame.helper.Item
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.asStringList
import com.elnedex.videogame.info.EditInfoActivity
import com.elnedex.videogame.info.InfoActivity
import com.elnedex.videogame.menu.filter.FilterActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DatabaseItemSelectActivity : BaseActivity() {
    private lateinit var binding: ActivityDatabaseItemSelectBinding
    /**
     * Rows shown in the grid. sortResults clears and refills this same list, and the header
     * decoration's isHeader lambda reads it by position, so its order must always match what the
     * adapter shows.
     */
    var listItems: MutableList<DbSearchItemSelectRow> = mutableListOf()
    /**
     * Unfiltered results from onCreate. filterResults always starts from this list, so filters can
     * be changed or cleared without searching again. It stays empty if the scanner passed a blank
     * string.
     */
    private var searchResults = emptyList<Map<String, Any>>()
    val loadingDialog = LoadingDialog(this@DatabaseItemSelectActivity)
    /**
     * Only RESULT_OK results that carry an Intent are handled, dispatched on its "request" extra.
     * A missing extra reads as 0 and, like any other unlisted value, is ignored.
     */
    val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let { data ->
                    when (data.getIntExtra("request", 0)) {
                        // Returning from the info or edit screen passes RESULT_OK up without data
                        // and closes this list too.
                        Constants.INFO_VIEW -> {
                            this@DatabaseItemSelectActivity.setResult(Activity.RESULT_OK)
                            finish()
                        }
                        Constants.EDIT_INFO_VIEW -> {
                            this@DatabaseItemSelectActivity.setResult(Activity.RESULT_OK)
                            finish()
                        }
                        // A changed sort or filter only needs the list rebuilt from searchResults,
                        // not a new search.
                        Constants.DATABASE_SEARCH_SORT -> {
                            filterResults()
                        }
                        Constants.DATABASE_SEARCH_FILTER -> {
                            filterResults()
                        }
                        Constants.SAVED_ITEM -> {
                            // The received data is forwarded unchanged, so the caller gets its
                            // "request" extra of SAVED_ITEM.
                            setResult(Activity.RESULT_OK, data)
                            finish()
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDatabaseItemSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_db_item_select)

        binding.tvFilterSet.visibility = View.GONE
        val ss = SpannableString("You have filters set.  Clear")

        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Emptying the filter map makes filterResults take its else branch, which shows
                // all results and hides this banner again.
                Config.dbFilterItems = mutableMapOf()
                filterResults()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.typeface = Typeface.DEFAULT_BOLD
            }
        }

        // The span covers just the word Clear, and 5 is its length, so only that word is tappable
        // and bold.
        ss.setSpan(clickableSpan, ss.indexOf("Clear"), ss.indexOf("Clear") + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        binding.tvFilterSet.movementMethod = LinkMovementMethod.getInstance() // to make the spannable clickable
        binding.tvFilterSet.text = ss


        val recyclerView = binding.dbItemSelectRecyclerView
        recyclerView.layoutManager = GridLayoutManager(this, 2).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Section headers take both columns so each section starts on a new row; item
                    // cells take one column each.
                    return if (recyclerView.adapter!!.getItemViewType(position) == R.layout.item_section_header) 2 else 1
                }
            }
        }

        binding.dbItemSelectRecyclerView.apply {
            // isHeader reads listItems when it is called, so the decoration follows each rebuild
            // of the list.
            addItemDecoration(HeaderItemDecoration(this, isHeader()))
        }
        loadingDialog.showLoadingDialog("", 500)

        if (intent.getBooleanExtra("fromScan", false)) {
            CoroutineScope(Dispatchers.IO).launch {
                // use the results passed from the scanner
                val passedResults = Helper.passedItems
                // A blank string leaves searchResults empty, so the grid shows no rows.
                if (passedResults.isNotBlank()) {
                    searchResults = ObjectMapper().readValue<List<Map<String, Any>>>(passedResults)
                }


                // update ui back on main thread
                withContext(Dispatchers.Main) {
                    filterResults()
                    loadingDialog.dismissDialog()
                }
            }
        } else {
            val searchValue = intent.getStringExtra("item")
            CoroutineScope(Dispatchers.IO).launch {
                // The cast on searchValue throws if the "item" extra is missing.
                searchResults = DatabaseSearch.getItems(searchValue as String) as List<Map<String, Any>>

                withContext(Dispatchers.Main) {
                    filterResults()
                    loadingDialog.dismissDialog()
                }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // The dialog belongs to this activity, so it is closed whenever the screen leaves the
        // foreground, including when InfoActivity opens over it.
        loadingDialog.dismissDialog()
    }

    /**
     * Returns a lambda rather than a Boolean, so HeaderItemDecoration can ask about any position
     * later.
     */
    private fun isHeader() = { itemPosition: Int ->
        listItems[itemPosition].type == RowType.HEADER
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.db_item_select_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Filter and sort screens are launched through startForResult, so a result carrying a sort
        // or filter request code rebuilds the list.
        return if (item.itemId == R.id.filter) {
            val intent = Intent(this, FilterActivity::class.java)
            intent.putExtra("fromActivity", Constants.DATABASE_ITEM_SELECT)
            startForResult.launch(intent)
            true
        }
        // Handle database sort
        else if (item.itemId == R.id.sort) {
            val intent = Intent(this, DatabaseSearchSortActivity::class.java)
            startForResult.launch(intent)
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    @Throws(JsonProcessingException::class)
    fun cantFindSelected(view: View) {
        // Starts a new item for something the search did not find and opens it in
        // EditInfoActivity.
        println("CLICK")

        val searchValue = intent.getStringExtra("item") ?: ""
        val barcode = intent.getStringExtra("barcode") ?: ""
        // we came from the barcode scanner screen
        if (intent.getBooleanExtra("fromScan", false)) {
            // A scanned item has only a barcode, so its title starts empty.
            Item.createNewItem("", barcode)
        } else {
            // extract the title from the json string that was passed
            val itemMap: Map<String, Any> = ObjectMapper().readValue(searchValue)
            Item.createNewItem(itemMap["title"].asString(), barcode)
        }
        val intent = Intent(this, EditInfoActivity::class.java)
        intent.putExtra("newItem", true)
        // The "barcode" extra sent on is the Boolean true, not the barcode string read above.
        intent.putExtra("barcode", true)
        startForResult.launch(intent)

    }

    // ----------------------------- List view methods ---------------------------------------------------------------

    private fun sortResults(items: List<Map<String, Any>>) {

        // With no field definitions loaded, nothing is rebuilt and the current adapter stays.
        if (Config.fieldItems.isNotEmpty()) {
            listItems.clear()
            // Falls back to the title field when Config.dbSort names no known column. If there is
            // no title field either, first throws NoSuchElementException.
            val field = Config.fieldItems.find { it.columnName == Config.dbSort } ?: Config.fieldItems.first { it.columnName == "title" }
            // Records the sort column in Crashlytics, so crash reports show which grouping was
            // active.
            Firebase.crashlytics.setCustomKeys {
                key("sortKey", field.columnName)
            }

            // group the items by the sort field, multiselect values are joined with "+"
            val sections = if (field.viewType == "multiselect") {
                // Each item appears once, under all its values joined with "+", so ["PC","PS4"]
                // becomes the section "PC+PS4". The inner map emits the same pair once per value,
                // and distinct removes the repeats. An item with no values gets the key "" and
                // ends up under N/A.
                items.flatMap { map ->
                    map[field.columnName].asStringList().ifEmpty { listOf("") }.map {
                        map to map[field.columnName].asStringList().joinToString("+")
                    }
                }.distinct().groupBy({ it.second }, { it.first }).toSortedMap()
            } else {
                // Missing values become "", so those items also fall into the N/A group.
                items.groupBy { (it[field.columnName] ?: "").toString() }.toSortedMap()
            }

            var header = sections.keys.sortedWith(CollectionData.SectionListComparator())
            // Reversal applies only to titled sections. The N/A group is appended after the loop
            // and stays last in both directions.
            if (Config.dbSortDirection == "Descending") header = header.reversed()

            // this list holds no_data items
            val noData: MutableList<DbSearchItemSelectRow> = mutableListOf()

            // Process each section and add the corresponding items
            header.forEach { sectionTitle ->
                val itemsList: List<Map<String, Any>> = sections[sectionTitle] ?: emptyList()
                // Items under a blank key are held back so they can be listed under one N/A header
                // at the end.
                if (sectionTitle.isBlank()) {
                    itemsList.forEach { item ->
                        noData.add(DbSearchItemSelectRow(RowType.DB_ITEM_CELL, item, field, ""))
                    }
                } else {
                    // Each non-blank section gets one header row carrying its title, followed by
                    // its item cells, which carry an empty title.
                    listItems.add(DbSearchItemSelectRow(RowType.HEADER, null, field, sectionTitle))
                    itemsList.forEach { item ->
                        listItems.add(DbSearchItemSelectRow(RowType.DB_ITEM_CELL, item, field,""))
                    }
                }
            }

            // Process items with no data
            if (noData.isNotEmpty()) {
                listItems.add(DbSearchItemSelectRow(RowType.HEADER, null, field, "N/A"))
                listItems.addAll(noData)
            }


            // A new adapter is built on every rebuild around the same listItems.
            val adapter = DatabaseItemSelectAdapter(listItems, object : ItemSelectListener {
                override fun itemSelected(selectedItem: Map<String, Any>) {
                    CoroutineScope(Dispatchers.Main).launch {
                        loadingDialog.showLoadingDialog("", 500)
                        // grab id and property prefix so we can make a linked item
                        val link = mutableMapOf<String, String>()
                        // The id is read from the column named after the config type; a configType
                        // of game, for example, reads game_id.
                        link["id"] = selectedItem["${Config.configType}_id"].asString()
                        link["table_prefix"] = Config.configType
                        link["display_name"] = Config.displayName
                        Item.getItemFromServer(link)
                        val intent = Intent(this@DatabaseItemSelectActivity, InfoActivity::class.java)
                        // The loading dialog shown above is left open here; onPause closes it when
                        // InfoActivity covers this screen.
                        startForResult.launch(intent)
                    }
                }
            })

            binding.dbItemSelectRecyclerView.adapter = adapter
        }

    }

    fun filterResults() {
        if (Config.dbFilterItems.isNotEmpty()) {
            val filters = mutableListOf<(Map<String, Any>) -> Boolean>()
            for ((key, values) in Config.dbFilterItems) {
                val field = Config.fieldItems.find { it.columnName == key }

                // replace no_data with an empty value to filter the jsons
                if (values.contains("no_data")) {
                    // Only the first "no_data" is replaced. It is written back into the list held
                    // by Config.dbFilterItems, so later calls see "" instead of "no_data".
                    values[values.indexOf("no_data")] = ""
                }

                // create filters
                if (field != null) {
                    when (field.viewType) {
                        "multiselect" -> {
                            for (value in values) {
                                // An item with no values is treated as having the single value "",
                                // so the no_data choice, now "", matches it.
                                val filter: (Map<String, Any>) -> Boolean = {
                                    it[field.columnName].asStringList().ifEmpty { listOf("") }.map { x -> x.asString() }.contains(value)
                                }
                                filters.add(filter)
                            }
                        }
                        "toggle" -> {
                            for (value in values) {
                                // Yes tests for 1. Any other choice, including "" from no_data,
                                // tests for 0.
                                if (value == "Yes") {
                                    val filter: (Map<String, Any>) -> Boolean = {
                                        it[field.columnName].asInt() == 1
                                    }
                                    filters.add(filter)
                                } else {
                                    val filter: (Map<String, Any>) -> Boolean = {
                                        it[field.columnName].asInt() == 0
                                    }
                                    filters.add(filter)
                                }
                            }
                        }
                        else -> {
                            for (value in values) {
                                // Other view types compare the value's string form with the choice
                                // exactly.
                                val filter: (Map<String, Any>) -> Boolean = {
                                    it[field.columnName].asString() == value
                                }
                                filters.add(filter)
                            }
                        }
                    }
                }
            }

            val filteredResults = mutableListOf<Map<String, Any>>()
            for (map in searchResults) {
                // Predicates are ORed, across fields as well: an item is kept if it passes any
                // one, so filters platform=PC and genre=RPG keep a PC shooter. If no predicate was
                // built, no item passes and the list is empty.
                if (filters.any { it(map) }) {
                    filteredResults.add(map)
                }
            }
            sortResults(filteredResults)
            // The banner with the Clear link shows whenever any filter entry exists.
            binding.tvFilterSet.visibility = View.VISIBLE
        } else {
            sortResults(searchResults)
            binding.tvFilterSet.visibility = View.GONE
        }
    }

}
