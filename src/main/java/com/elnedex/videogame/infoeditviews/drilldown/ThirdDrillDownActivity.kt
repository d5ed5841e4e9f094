/*
 * Shows a checklist of format values for one language and edits the working item's list of
 * language and format pairs. The field definition and the chosen language come from intent extras,
 * and the field's column in workingItem is copied into currentItems. Formats already paired with
 * that language start checked. Each toggle first removes the matching pair, then adds it back if
 * the box is checked, and sets RESULT_OK. The edited list is stored back into workingItem only in
 * onBackPressed.
 */
package com.elnedex.videogame.infoeditviews.drilldown

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityThirdDrillDownBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CheckRow
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.addDivider
import com.elnedex.videogame.helper.asMapList
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem

class ThirdDrillDownActivity : BaseActivity() {

    private lateinit var binding: ActivityThirdDrillDownBinding
    var fieldItem = FieldItem()
    var selectedLanguage = ""
    var currentItems = mutableListOf<MutableMap<String, Any>>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityThirdDrillDownBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Requires a "fieldItem" extra, because the unchecked cast throws on a missing value.
        fieldItem = intent.extras?.getSerializable("fieldItem") as FieldItem
        setupToolbar(R.id.tb_third_drill_down, fieldItem.fieldName)

        selectedLanguage = intent.extras?.getString("selected_item", "") ?: ""
        // toMutableList builds a new list, so toggles stay local until onBackPressed stores it in
        // workingItem.
        currentItems = (workingItem[fieldItem.columnName].asMapList() as List<MutableMap<String, Any>>).toMutableList()

        // Formats already chosen for the selected language
        val selectedFormats = currentItems
            .filter { it["language"].asString() == selectedLanguage }
            .map { it["format"].asString() }
        // For example, if values0 is ["DVD","Digital"] and only "Digital" is paired with the
        // language, just the "Digital" row starts checked.
        val items = fieldItem.values0.map { CheckRow(RowType.CHECKED_CELL, it, isChecked = selectedFormats.contains(it)) }

        val adapter = ThirdDrillDownAdapter(items, object : ThirdDrillDownListener {
            override fun itemSelected(title: String, isChecked: Boolean) {

                // Remove any existing entry for this language and format
                var replaceAt = currentItems.indexOfFirst {
                    it["language"].asString() == selectedLanguage && it["format"].asString() == title
                }
                if (replaceAt != -1) {
                    currentItems.removeAt(replaceAt)
                }

                // Add the entry back when checked
                if (isChecked) {
                    val newLanguageItem = mutableMapOf<String, Any>("language" to selectedLanguage, "format" to title)
                    currentItems.add(newLanguageItem)
                }
                // Marks the result OK without data as soon as any box changes, even if the list is
                // not yet saved.
                setResult(RESULT_OK)
            }
        })
        val rv = binding.rvThirdDrillDown
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addDivider()
    }
    override fun onBackPressed() {
        // Writes the edited copy back so the calling screen sees the changes.
        workingItem[fieldItem.columnName] = currentItems
        super.onBackPressed()
    }
}
