/*
 * Lets the user choose the section field, up to four sort fields and two directions for the list
 * now shown. Each choice is written straight into the matching Config property. onCreate builds a
 * fixed row list, fills each non-header row's value through sortKeys, and hands that same list to
 * SortTypeRecyclerAdapter with this activity as its listener. The adapter calls back fieldSelected
 * or directionChanged, and both update the row, the Config property and sortChanged. On back, the
 * sort values and filters are rebuilt off the main thread under a loading dialog, but only if
 * something changed; then the result is set and the activity finishes.
 */
package com.elnedex.videogame.menu.sort

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivitySortTypeBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.LoadingDialog
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.SortTypeRow
import com.elnedex.videogame.helper.addDivider
import kotlin.reflect.KMutableProperty0
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sets the section, primary, secondary, third and fourth sort fields and the directions of the
 * list now shown (collection or wishlist). On back a changed sort is applied to the stored sort
 * values and the display list before RESULT_OK with request SORT returns.
 */
class SortTypeActivity : BaseActivity(), SortTypeTouchListener {
    private lateinit var binding: ActivitySortTypeBinding
    /**
     * The adapter receives this same list instance, so a row changed here is what it binds on the
     * next notify.
     */
    var listItems: MutableList<SortTypeRow> = ArrayList()
    /**
     * Set by any choice, even one equal to the old value. It is read only once, on back, to decide
     * whether the costly rebuild runs.
     */
    private var sortChanged = false

    /**
     * The Config setting each row's sortType stands for.
     */
    private val sortKeys: Map<String, KMutableProperty0<String>> = if (CollectionData.isWishlist) {
        // CollectionData.isWishlist is read once, when the activity is constructed, so a later
        // change to it does not switch which Config properties this screen writes.
        mapOf(
            "section" to Config::wishlistSectionSort,
            "section_direction" to Config::wishlistSectionSortDirection,
            "primary" to Config::wishlistSort,
            "secondary" to Config::secondaryWishlistSort,
            "third" to Config::thirdWishlistSort,
            "fourth" to Config::fourthWishlistSort,
            "primary_direction" to Config::wishlistSortDirection
        )
    } else {
        // The key strings here must match the sortType of the rows built in onCreate, because
        // getValue throws on a missing key.
        mapOf(
            "section" to Config::mainSectionSort,
            "section_direction" to Config::mainSectionSortDirection,
            "primary" to Config::mainSort,
            "secondary" to Config::secondaryMainSort,
            "third" to Config::thirdMainSort,
            "fourth" to Config::fourthMainSort,
            "primary_direction" to Config::mainSortDirection
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySortTypeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(R.id.tb_sort_type, getString(R.string.toolbar_sort_type))

        // The order here is the order on screen. Header rows carry no sortType and are skipped
        // when values are filled in.
        listItems = mutableListOf(
            SortTypeRow(RowType.HEADER, title = "SECTIONS"),
            SortTypeRow(RowType.DETAIL_CELL, "section", "Section By"),
            SortTypeRow(RowType.SORT_DIRECTION, "section_direction"),
            SortTypeRow(RowType.HEADER, title = "SORT WITHIN SECTIONS"),
            SortTypeRow(RowType.DETAIL_CELL, "primary", "Sort By"),
            SortTypeRow(RowType.DETAIL_CELL, "secondary", "Then By"),
            SortTypeRow(RowType.DETAIL_CELL, "third", "Then By"),
            SortTypeRow(RowType.DETAIL_CELL, "fourth", "Then By"),
            SortTypeRow(RowType.SORT_DIRECTION, "primary_direction")
        )
        // A row's value is the stored column name or direction.
        listItems.filter { it.type != RowType.HEADER }.forEach { it.value = sortKeys.getValue(it.sortType).get() }

        binding.rvSortType.layoutManager = LinearLayoutManager(this)
        // The adapter gets the activity as its SortTypeTouchListener, so taps come back to
        // fieldSelected and directionChanged.
        binding.rvSortType.adapter = SortTypeRecyclerAdapter(listItems, this)
        binding.rvSortType.addDivider()
    }

    override fun fieldSelected(row: SortTypeRow) {
        // Only fields that are both sortable and visible are offered. If the stored column is not
        // among them, indexOfFirst gives -1 and no choice starts checked.
        val fields = Config.fieldItems.filter { it.canSort && it.isVisible }
        MaterialAlertDialogBuilder(this, R.style.MyThemeOverlay_MaterialComponents_MaterialAlertDialog)
            .setTitle(row.title)
            .setSingleChoiceItems(fields.map { it.fieldName }.toTypedArray(), fields.indexOfFirst { it.columnName == row.value }) { dialog, which ->
                row.value = fields[which].columnName
                // Config is updated at once rather than on back, so the stored setting already
                // holds the new column when the rebuild runs.
                sortKeys.getValue(row.sortType).set(row.value)
                sortChanged = true
                // Only this row is redrawn, so its detail text switches from the old field name to
                // the new one.
                binding.rvSortType.adapter!!.notifyItemChanged(listItems.indexOf(row))
                dialog.dismiss()
            }
            .show()
    }

    override fun directionChanged(row: SortTypeRow, direction: String) {
        // The value is the radio label text, e.g. "Descending". No notify is needed because the
        // radio group already shows the choice.
        row.value = direction
        sortKeys.getValue(row.sortType).set(direction)
        sortChanged = true
    }

    override fun onBackPressed() {
        // Launched on the main dispatcher so the dialog can be shown and dismissed there, while
        // the heavy work is moved to IO below.
        CoroutineScope(Dispatchers.Main).launch {
            if (sortChanged) {
                val loadingDialog = LoadingDialog(this@SortTypeActivity)
                loadingDialog.showLoadingDialog("Sorting...")
                // The stored sort keys are rebuilt first; applyFilters then reloads and sorts the
                // display list from them.
                withContext(Dispatchers.IO) {
                    CollectionData.updateSortValues(this@SortTypeActivity)
                    CollectionData.applyFilters(CollectionData.isWishlist, this@SortTypeActivity)
                }
                loadingDialog.dismissDialog()
            }
            // The result is set whether or not anything changed, so the caller always receives the
            // SORT request.
            setResult(RESULT_OK, Intent().putExtra("request", Constants.SORT))
            // Finishing waits for the rebuild, so the previous screen resumes with the list
            // already re-sorted.
            super.onBackPressed()
        }
    }
}
