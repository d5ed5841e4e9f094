/*
 * Runs a debounced search against a database lookup and shows the results in a list that ends with
 * a footer row. Each text change cancels the pending coroutine and starts a new one on the IO
 * dispatcher. That coroutine waits, shows the progress bar, calls DatabaseSearch.search, then
 * replaces the contents of the shared listItems on the main thread. The adapter keeps the same
 * list object, so notifyDataSetChanged makes it show the new rows. Tapping a result opens
 * DatabaseItemSelectActivity, first through an issue-number dialog when Config.typeOfCode is
 * "barcode+". A returned DATABASE_SEARCH_BY result refreshes the "searching by" label and reruns
 * the current query.
 */
package com.elnedex.videogame.dbsearch

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SearchView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityDatabaseSearchBinding
import com.elnedex.videogame.databinding.ItemDatabaseSearchFooterBinding
import com.elnedex.videogame.databinding.ItemDbSearchRowBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.DatabaseSearch
import com.elnedex.videogame.helper.DbSearchResultsRow
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.Item
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.dismissKeyboard
import com.elnedex.videogame.helper.setVisible
import com.elnedex.videogame.info.EditInfoActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DatabaseSearchActivity : BaseActivity(), CoroutineScope {
    lateinit var binding: ActivityDatabaseSearchBinding

    /**
     * The scope's context holds only Dispatchers.IO and no Job, so launched coroutines are tracked
     * only through the job field, which keeps the most recent one.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO

    /**
     * The adapter holds this exact list object, so it must be changed in place with clear and
     * addAll, not reassigned, and only on the main thread.
     */
    var listItems = mutableListOf<DbSearchResultsRow>()
    /**
     * Holds the latest search coroutine, so the next text change or onDestroy can cancel it.
     */
    private lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDatabaseSearchBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)

        setupToolbar(R.id.tb_database_search, "Database Search")

        // Starts as a plain Job so the first cancel in onQueryTextChange, or one in onDestroy, has
        // an initialized value to cancel.
        job = Job()

        binding.searchView.isIconified = false
        // Must run before any search, because it may reset Config.dbSearchBy to "title" when the
        // stored column is unknown.
        updateSearchByLabel()

        binding.pbDatabaseSearch.visibility = View.GONE

        binding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit to the SearchView's default handling; searches start
            // only from text changes.
            override fun onQueryTextSubmit(p0: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Cancelling the earlier job during its delay means only the last change within
                // one second searches. For example, typing "ab" and then "abc" half a second later
                // runs a single search for "abc".
                job.cancel()
                if (query.isNotEmpty()) {
                    job = launch {
                        // Debounce typing before searching
                        delay(1000L)
                        withContext(Main) {
                            binding.pbDatabaseSearch.visibility = View.VISIBLE
                        }
                        doSearch(query)
                        withContext(Main) {
                            binding.pbDatabaseSearch.visibility = View.GONE
                        }
                    }
                } else {
                    // An empty query clears every row, the footer included, and hides the progress
                    // bar at once without starting a coroutine.
                    listItems.clear()
                    binding.databaseSearchRecyclerView.adapter!!.notifyDataSetChanged()
                    binding.pbDatabaseSearch.visibility = View.GONE
                }
                return false
            }
        })

        binding.let {
            it.databaseSearchRecyclerView.apply {
                layoutManager = LinearLayoutManager(this@DatabaseSearchActivity)
                addDivider()
                adapter =
                    DatabaseSearchRecyclerAdapter(listItems, object : DatabaseSearchTouchListener {
                        override fun itemSelected(position: Int) {
                            // Only SUBTITLE_CELL rows react to taps. The footer acts through its
                            // own button.
                            if (listItems[position].type == RowType.SUBTITLE_CELL) {
                                val row = listItems[position]
                                if (Config.typeOfCode == "barcode+") {
                                    // toMutableMap gives the dialog its own map, so the
                                    // issue_number it writes does not change the row held in
                                    // listItems.
                                    showIssueNumberDialog(row.item.toMutableMap())
                                } else {
                                    val intent = Intent(
                                        this@DatabaseSearchActivity,
                                        DatabaseItemSelectActivity::class.java
                                    )
                                    // The row is sent as a Jackson JSON string, so the receiving
                                    // activity has to parse it back.
                                    intent.putExtra(
                                        "item",
                                        ObjectMapper().writeValueAsString(row.item)
                                    )
                                    startForResult.launch(intent)
                                }
                            }
                        }

                        override fun cantFindSelected() {
                            // Item.createNewItem gets the text currently in the search box before
                            // the editor opens with the newItem flag.
                            Item.createNewItem(binding.searchView.query.toString())
                            val intent =
                                Intent(
                                    this@DatabaseSearchActivity,
                                    EditInfoActivity::class.java
                                )
                            intent.putExtra("newItem", true)
                            startActivity(intent)
                        }
                    })
            }
        }
    }

    override fun onPause() {
        super.onPause()
        dismissKeyboard()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the coroutine currently held in job is cancelled.
        job.cancel()
    }

    /**
     * The dialog has three outcomes. OK stores the typed text, possibly empty, as issue_number.
     * The neutral button stores an empty string. Cancel does nothing. It mutates the map it is
     * given and uses startActivity, so no result comes back to startForResult.
     */
    fun showIssueNumberDialog(item: MutableMap<String, Any?>) {
        val builder: MaterialAlertDialogBuilder =
            MaterialAlertDialogBuilder(this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
        builder.setTitle("")
        builder.setMessage(getString(R.string.enter_issue_message))

        val inflater = layoutInflater
        val view: View = inflater.inflate(R.layout.alert_edit_text, null)
        val editText = view.findViewById<EditText>(R.id.et_alert)

        builder.setView(view)

        builder.setPositiveButton(getString(R.string.button_ok)) { dialog, which ->
            item["issue_number"] = editText.text.toString()
            val intent =
                Intent(this@DatabaseSearchActivity, DatabaseItemSelectActivity::class.java)
            intent.putExtra(
                "item",
                ObjectMapper().writeValueAsString(item)
            )
            startActivity(intent)
        }

        builder.setNeutralButton(getString(R.string.no_issue_number)) { dialog, which ->
            item["issue_number"] = ""
            val intent =
                Intent(this@DatabaseSearchActivity, DatabaseItemSelectActivity::class.java)
            intent.putExtra(
                "item",
                ObjectMapper().writeValueAsString(item)
            )
            startActivity(intent)
        }

        builder.setNegativeButton(getString(R.string.button_cancel)) { dialog, which -> }

        builder.create().show()
    }


    /**
     * Runs on the caller's dispatcher, IO when called from the launched jobs, and swaps the list
     * only on Main. The footer row is appended so the "can't find" button is always last. For
     * example, 3 matches become 4 rows, and zero matches leave only the footer.
     */
    suspend fun doSearch(query: String) {
        val responseItems = DatabaseSearch.search(query)
        responseItems.add(DbSearchResultsRow(RowType.DB_FOOTER_CELL))
        withContext(Main) {
            listItems.clear()
            listItems.addAll(responseItems)
            binding.databaseSearchRecyclerView.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Looks up Config.dbSearchBy among Config.fieldItems by columnName to get the label shown to
     * the user. If there is no match, it falls back to "title". For example, a field named
     * Platform gives the text `You are searching by "Platform"  Change`, and only the "Change"
     * part is clickable.
     */
    private fun updateSearchByLabel() {
        val fieldItem = Config.fieldItems.find { l ->
            l.columnName == Config.dbSearchBy
        }
        val fieldName = if (fieldItem == null) {
            Config.dbSearchBy = "title"
            "Title"
        } else {
            fieldItem.fieldName
        }
        val buttonWord = "Change"
        val string = "You are searching by \"$fieldName\"  $buttonWord"
        val textWithSpans: Spannable = SpannableString(string)
        textWithSpans.setSpan(
            object : ClickableSpan() {
                override fun onClick(p0: View) {
                    System.out.print("CLICK")
                    val intent = Intent(
                        this@DatabaseSearchActivity,
                        DatabaseSearchByActivity::class.java
                    )
                    // Uses startForResult so the chosen field comes back as a result; that result
                    // is acted on only when its request extra equals DATABASE_SEARCH_BY.
                    startForResult.launch(intent)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.typeface = Typeface.DEFAULT_BOLD
                }
            }, string.indexOf(buttonWord), string.indexOf(buttonWord) + buttonWord.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
        binding.searchByTextView.movementMethod = LinkMovementMethod.getInstance()
        binding.searchByTextView.text = textWithSpans
    }

    /**
     * Registered in a property initializer, which runs when the activity is constructed, so
     * registration happens before the activity is started, as registerForActivityResult requires.
     */
    val startForResult =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == Activity.RESULT_OK) {
                result.data?.let {
                    // A result without a request extra reads as 0.
                    val req = it.getIntExtra("request", 0)
                    // Only a result carrying request DATABASE_SEARCH_BY refreshes the label and reruns the
                    // current query; other results are ignored.
                    if (req == Constants.DATABASE_SEARCH_BY) {
                        updateSearchByLabel()
                        if(binding.searchView.query.isNotEmpty()) {
                            // The rerun waits 500 ms and then searches with whatever query is in
                            // the box at that moment.
                            job = launch {
                                delay(500)
                                withContext(Main) {
                                    binding.pbDatabaseSearch.visibility = View.VISIBLE
                                }
                                val q = binding.searchView.query.toString()
                                doSearch(q)
                                withContext(Main) {
                                    binding.pbDatabaseSearch.visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                }
            }
        }

    /**
     * Has two view types keyed by layout resource id: the footer layout for DB_FOOTER_CELL rows
     * and the row layout for every other row type.
     */
    class DatabaseSearchRecyclerAdapter(
        private var items: List<DbSearchResultsRow>,
        private val listener: DatabaseSearchTouchListener
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            // viewType is the layout id returned by getItemViewType, so it can be compared
            // directly with R.layout values.
            return if (viewType == R.layout.item_db_search_row) {
                val binding = ItemDbSearchRowBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                StringCellViewHolder(binding)
            } else {
                val binding = ItemDatabaseSearchFooterBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent, false
                )
                FooterViewHolder(binding)
            }
        }

        override fun getItemViewType(position: Int): Int {
            return when (items[position].type) {
                RowType.DB_FOOTER_CELL -> {
                    R.layout.item_database_search_footer
                }
                else -> {
                    R.layout.item_db_search_row
                }
            }
        }

        /**
         * Casts by holder.itemViewType, which matches the holder class chosen in
         * onCreateViewHolder.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder.itemViewType == R.layout.item_db_search_row) {
                (holder as StringCellViewHolder).bind(items[position].item)
            } else {
                (holder as FooterViewHolder).bind()
            }
        }

        /**
         * Declared inner so the holder can reach the adapter's listener.
         */
        inner class FooterViewHolder(private val binding: ItemDatabaseSearchFooterBinding) :
            RecyclerView.ViewHolder(binding.root) {
            /**
             * The click listener is set again on every bind, replacing the previous one.
             */
            fun bind() {
                binding.btnCantFind.let { btn ->
                    btn.setOnClickListener {
                        listener.cantFindSelected()
                    }
                }
            }
        }

        inner class StringCellViewHolder(private val binding: ItemDbSearchRowBinding) :
            RecyclerView.ViewHolder(binding.root) {
            fun bind(item: Map<String, Any?>) {
                binding.tvTitleDbSearch.text = Format.dbSearchTitleLabel(item)
                // The subtitle text comes from the field in Config.dbSearchSubtitleFieldItem, and
                // the view is hidden when that text is blank.
                val subtitle = Format.detailLabelString(item, Config.dbSearchSubtitleFieldItem, false)
                binding.tvSubtitleDbSearch.apply {
                    setVisible(subtitle.isNotBlank())
                    text = subtitle
                }
                binding.root.setOnClickListener {
                    // layoutPosition is read when the click happens, not at bind time, so it gives
                    // the row's current position in the list.
                    listener.itemSelected(layoutPosition)
                }
            }
        }
    }
}
