/*
 * Fills a check list with candidate values for one field and writes the checked ones back into the
 * filter map of the list that opened it. onCreate reads fromActivity and the FieldItem from the
 * intent and attaches an adapter to the still-empty listItems. It then loads the values on the IO
 * dispatcher and appends them on the main thread, checking any that the saved filter already
 * holds. onBackPressed collects the checked rows into a copy of that map and stores the copy with
 * saveFilterItems.
 */
package com.elnedex.videogame.menu.filter

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityFilterItemSelectBinding
import com.elnedex.videogame.helper.AppDataBase
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CheckRow
import com.elnedex.videogame.helper.Constants
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asMap
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.getPropertyAsString
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.readValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Picks the values of one field to filter by. Toggles offer Yes/No, database results the config's
 * values, the collection and wishlist the values their items hold. On back the choice is saved
 * (a field with nothing checked is removed) and request FILTER_SELECT returns.
 */
class FilterItemSelectActivity : BaseActivity() {
    private lateinit var binding: ActivityFilterItemSelectBinding
    private var fromActivity = Constants.COLLECTION
    private lateinit var field: FieldItem
    var listItems: MutableList<CheckRow> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFilterItemSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)
        fromActivity = intent.getIntExtra("fromActivity", Constants.COLLECTION)
        // The cast throws when the fieldItem extra is absent or of another type.
        field = intent.getSerializableExtra("fieldItem") as FieldItem
        setupToolbar(R.id.tb_filter_select, field.fieldName)

        binding.rvFilterSelect.layoutManager = LinearLayoutManager(this)
        binding.rvFilterSelect.adapter = FilterItemSelectAdapter(listItems)
        binding.rvFilterSelect.addDivider()

        // The values that start checked come from the saved filter for this field's columnName.
        // With none saved, nothing starts checked.
        val selected = filterItemsFor(fromActivity)[field.columnName] ?: emptyList<String>()
        CoroutineScope(Dispatchers.Main).launch {
            val values = withContext(Dispatchers.IO) { filterValues() }
            // The rows are added to the same list the adapter holds, so notifyDataSetChanged is
            // enough to show them.
            listItems.addAll(values.map { CheckRow(RowType.CHECKED_CELL, it, field, selected.contains(it)) })
            binding.rvFilterSelect.adapter!!.notifyDataSetChanged()
        }
    }

    private fun filterValues(): List<String> {
        // Toggles skip the database and always offer exactly Yes and No.
        if (field.viewType == "toggle") return listOf("Yes", "No")
        if (fromActivity == Constants.DATABASE_ITEM_SELECT) return field.values
        val db = AppDataBase.getInstance(this)
        val rows = if (fromActivity == Constants.WISHLIST) db.itemDao().getWishlist() else db.itemDao().getCollection()
        val mapper = ObjectMapper()
        // List values offer each element (a person by name); any other value its text as the
        // filter compares it.
        return rows.flatMap { row ->
            val value = mapper.readValue<Map<String, Any?>>(row.jsonString)[field.columnName]
            if (value is List<*>) {
                // A map element gives its "name" entry and anything else gives its text. A value
                // [{"name": "Arcade"}, "Puzzle"] yields Arcade and Puzzle.
                value.map { if (it is Map<*, *>) it.asMap()["name"].asString() else it.asString() }
            } else {
                // This branch looks the value up by fieldName, not columnName. Across all rows,
                // blank strings are then dropped, duplicates removed and the rest sorted, so "b",
                // "a", "b", "" becomes "a", "b".
                listOf(row.getPropertyAsString(field.fieldName))
            }
        }.filter { it.isNotBlank() }.distinct().sorted()
    }

    override fun onBackPressed() {
        // A copy is taken, so the stored map is replaced through saveFilterItems rather than
        // changed in place. LinkedHashMap keeps the other fields in their order.
        val filters = LinkedHashMap(filterItemsFor(fromActivity))
        val checked = listItems.filter { it.isChecked }.map { it.string }
        if (checked.isEmpty()) {
            filters.remove(field.columnName)
        } else {
            // The values are stored in list order, which for collection and wishlist values is
            // sorted order.
            filters[field.columnName] = ArrayList(checked)
        }
        saveFilterItems(fromActivity, filters)
        setResult(RESULT_OK, Intent().putExtra("request", Constants.FILTER_SELECT))
        super.onBackPressed()
    }
}
