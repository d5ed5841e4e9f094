/*
 * Builds the rows for the database sort screen and shows them with DatabaseSortRecyclerAdapter.
 * The list holds a header, a sort direction row and a second header, followed by one checked cell
 * for each sortable field. The result is returned only when the user presses back.
 */
package com.elnedex.videogame.dbsearch

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityDatabaseSearchSortBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.ListRow
import com.elnedex.videogame.helper.RowType

class DatabaseSearchSortActivity : BaseActivity() {
    private lateinit var binding: ActivityDatabaseSearchSortBinding
    /**
     * This starts empty and is replaced with the full row list in onCreate.
     */
    var listItems: MutableList<ListRow> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDatabaseSearchSortBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(
            R.id.tb_db_sort,
            getString(R.string.toolbar_sort)
        )

        // The fixed rows sit at indexes 0 to 2. Field cells are appended after them, starting at
        // index 3.
        listItems = mutableListOf(
            ListRow(RowType.HEADER),
            ListRow(RowType.SORT_DIRECTION),
            ListRow(RowType.HEADER),
        )

        // Each field with dbCanSort gets one CHECKED_CELL row that carries its FieldItem, in the
        // order of Config.fieldItems.
        Config.fieldItems.filter { it.dbCanSort }.forEach {
            listItems.add(
                ListRow(
                    RowType.CHECKED_CELL,
                    "",
                    it
                )
            )
        }
        binding.databaseSortRecyclerView.apply {
            layoutManager = LinearLayoutManager(this@DatabaseSearchSortActivity)
            adapter = DatabaseSortRecyclerAdapter(listItems)
        }
    }

    /**
     * Leaving by back always returns RESULT_OK with request DATABASE_SEARCH_SORT. This screen has no separate
     * confirm action.
     */
    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("request", Constants.DATABASE_SEARCH_SORT)
        setResult(Activity.RESULT_OK, intent)
        // setResult runs before super.onBackPressed, so the result is in place before the activity
        // finishes.
        super.onBackPressed()
    }
}
