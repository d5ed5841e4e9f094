package com.elnedex.videogame.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.FieldItem

class CellDataSelectAdapter(val items: List<FieldItem>, private val labelLocation: String, val listener: CellDataSelectTouchListener) : RecyclerView.Adapter<CellDataSelectAdapter.ViewHolder>() {
    ///////////////////////////////////////////////////////////////////////////////////////////
    // variable declarations
    ///////////////////////////////////////////////////////////////////////////////////////////
    // variable for handling single selection; keeps track of the checkbox that is currently checked
    private var lastChecked: CheckBox? = null
    /**
     * Position and checkbox of the current tick; both stay null until a checked row is bound or a
     * row is clicked.
     */
    private var lastCheckedPos: Int? = null

    ///////////////////////////////////////////////////////////////////////////////////////////
    // required constructor methods
    ///////////////////////////////////////////////////////////////////////////////////////////
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        ItemSingleSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The click listener is replaced on each bind, so the captured position matches the row now in
     * this holder.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // set the text for the checkbox
        holder.binding.cbSingleSelect.text = items[position].fieldName

        // if the checkbox label exists within the cell label key, then set the check box to checked
        holder.binding.cbSingleSelect.isChecked = items[position].columnName == (if (CollectionData.isWishlist) Config.wishlistCellLabelData else Config.cellLabelData)[labelLocation]

        // on load if the checkbox is checked set it as the initial checkbox selected
        if (holder.binding.cbSingleSelect.isChecked) {
            lastChecked = holder.binding.cbSingleSelect
            lastCheckedPos = position
        }

        // setOnClickListener for the checkbox to determine which of the checkboxes
        // should be marked as checked and which ones should be marked as unchecked
        holder.binding.cbSingleSelect.setOnClickListener {
            // check whether no position was checked yet or a different position was checked
            if (lastCheckedPos == null || lastCheckedPos != position) {
                // if the last check pos exists then if it is checked set its checkbox to unclicked
                lastChecked?.isChecked = false

                // add the newly checked checkbox to the last checked variable and update the pos to track
                lastChecked = holder.binding.cbSingleSelect
                // The new selection is reported to the listener whether or not it changed.
                lastCheckedPos = position
            } else {
                // if not add checked
                holder.binding.cbSingleSelect.isChecked = true
            }

            // now send the data back to the caller
            listener.itemSelected(items[position])
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // view holder class
    ///////////////////////////////////////////////////////////////////////////////////////////
    inner class ViewHolder(val binding: ItemSingleSelectRowBinding) :
        RecyclerView.ViewHolder(binding.root)
}
