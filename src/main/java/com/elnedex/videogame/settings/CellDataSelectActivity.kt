package com.elnedex.videogame.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ActivityCellDataSelectBinding
import com.elnedex.videogame.helper.BaseActivity
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.addDivider
import io.paperdb.Paper

class CellDataSelectActivity : BaseActivity() {
    private lateinit var binding: ActivityCellDataSelectBinding
    ///////////////////////////////////////////////////////////////////////////////////////////
    // lifecycle methods
    ///////////////////////////////////////////////////////////////////////////////////////////
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCellDataSelectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar(R.id.tb_cell_data_select, "Cell Display Options")

        // get the text items to use in the recycler view
        var fieldItems: MutableList<FieldItem>
        // Custom configs skip the wishlist filter and get the regular collection list even on a
        // wishlist.
        if (CollectionData.isWishlist && Config.configType != "custom") {
            // don't allow shopping-specific items that don't make sense for wishlist items (e.g. purchased for, tax, etc.)
            fieldItems = Config.fieldItems.filter {(it.shouldShow && it.isVisible && it.section != "personal")}.toMutableList()

            // add the pre-ordered item
            val preOrder = Config.fieldItems.find {(it.columnName == "pre_ordered")}
            if (preOrder != null) {
                // Added after filtering, so it is listed last and shown even if its own visibility
                // flags are off.
                fieldItems.add(preOrder)
            }
        } else {
            // don't allow wishlist available options to be added in the regular collection
            fieldItems = Config.fieldItems.filter {(it.shouldShow && it.isVisible && !it.wishlistOnly)}.toMutableList()
        }

        // grab the field name that should be changed
        val labelLocation = intent.getStringExtra("label") ?: ""

        // the recycler view will house the menu items and actions when touched
        val cellDataRecyclerView = binding.rvCellDataSelect
        cellDataRecyclerView.layoutManager = LinearLayoutManager(this)
        // With no "label" extra the slot key falls back to an empty key.
        cellDataRecyclerView.adapter = CellDataSelectAdapter(fieldItems, labelLocation, object :
            CellDataSelectTouchListener {
            override fun itemSelected(fieldItem: FieldItem) {
                // now get the database value to store in the defaults
                if (CollectionData.isWishlist) {
                    // Wishlist and collection keep separate label maps. Storage keys are prefixed
                    // with displayName, so each configuration keeps its own map.
                    Config.wishlistCellLabelData[labelLocation] = fieldItem.columnName
                    // The whole map is rewritten to storage on every change.
                    Paper.book().write(Config.displayName + "_wishlist_cell_label_data", Config.wishlistCellLabelData)
                } else {
                    Config.cellLabelData[labelLocation] = fieldItem.columnName
                    Paper.book().write(Config.displayName + "_cell_label_data", Config.cellLabelData)
                }

                // and return have updated cell labels as the return type
                setResult(RESULT_OK)
                // RESULT_OK tells CellDataActivity to redraw its labels.
                finish()
            }
        })

        // add spacers to the top and bottom of the collection to improve aesthetics
        cellDataRecyclerView.addDivider()

        // fill in the clear button
        binding.btnClearCellDataSelect.setOnClickListener {
            // update the diaplsy name associated with the label location
            if (CollectionData.isWishlist) {
                // Clearing stores an empty column rather than removing the key, so the slot
                // resolves to no field and shows a blank detail.
                Config.wishlistCellLabelData[labelLocation] = ""
                Paper.book().write(Config.displayName + "_wishlist_cell_label_data", Config.wishlistCellLabelData)
            } else {
                Config.cellLabelData[labelLocation] = ""
                Paper.book().write(Config.displayName + "_cell_label_data", Config.cellLabelData)
            }

            // and return have updated cell labels as the return type
            setResult(RESULT_OK)
            finish()
        }
    }
}
