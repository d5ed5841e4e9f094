/*
 * Draws the sort screen's rows from a list it does not own and reports taps through
 * SortTypeTouchListener. getItemViewType maps each RowType to a layout id, onCreateViewHolder
 * picks the holder by that id, and onBindViewHolder dispatches to that holder's bind. The adapter
 * never changes a row itself. The listener updates row values and, for field rows, asks for the
 * rebind that shows the new name.
 */
package com.elnedex.videogame.menu.sort

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.databinding.ItemSortDirectionRowBinding
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.SortTypeRow

/**
 * The adapter's only way back to its host: fieldSelected for a tapped field row, and
 * directionChanged with the checked radio label.
 */
interface SortTypeTouchListener {
    fun fieldSelected(row: SortTypeRow)
    fun directionChanged(row: SortTypeRow, direction: String)
}

/**
 * Header, sort field and sort direction rows. A field row shows the name of the field whose
 * column is its value; a direction row stores the radio label ("Ascending"/"Descending").
 */
class SortTypeRecyclerAdapter(private val items: List<SortTypeRow>, private val listener: SortTypeTouchListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class HeaderViewHolder(private val binding: ItemGroupHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: SortTypeRow) {
            binding.tvTitleItemGroupedHeader.text = row.title
        }
    }

    inner class DetailViewHolder(private val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: SortTypeRow) {
            binding.tvTitleItemRightDetail.text = row.title
            // If no field matches the stored column, for example a column missing from
            // Config.fieldItems, the raw column name is shown instead.
            binding.tvDetailItemRightDetail.text = Config.fieldItems.find { it.columnName == row.value }?.fieldName ?: row.value
            binding.root.setOnClickListener { listener.fieldSelected(row) }
        }
    }

    inner class DirectionViewHolder(private val binding: ItemSortDirectionRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: SortTypeRow) {
            // The old listener is cleared before check(), so rebinding a recycled holder does not
            // report the programmatic check as a user change to another row.
            binding.directionRadioGroup.setOnCheckedChangeListener(null)
            // Any value other than "Descending", including an empty one, shows Ascending.
            binding.directionRadioGroup.check(if (row.value == "Descending") R.id.descendingRadioButton else R.id.ascendingRadioButton)
            // What gets stored is the checked button's text, so the saved value follows the
            // layout's button labels.
            binding.directionRadioGroup.setOnCheckedChangeListener { radioGroup, i ->
                listener.directionChanged(row, radioGroup.findViewById<RadioButton>(i).text.toString())
            }
        }
    }

    /**
     * Layout ids double as view types. DETAIL_CELL, and any other type not listed, falls to the
     * right-detail layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            RowType.HEADER -> R.layout.item_group_header
            RowType.SORT_DIRECTION -> R.layout.item_sort_direction_row
            else -> R.layout.item_right_detail
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_group_header -> HeaderViewHolder(ItemGroupHeaderBinding.inflate(inflater, parent, false))
            R.layout.item_sort_direction_row -> DirectionViewHolder(ItemSortDirectionRowBinding.inflate(inflater, parent, false))
            else -> DetailViewHolder(ItemRightDetailBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The dispatch is by holder class, which onCreateViewHolder chose from the same row type.
        when (holder) {
            is HeaderViewHolder -> holder.bind(items[position])
            is DirectionViewHolder -> holder.bind(items[position])
            is DetailViewHolder -> holder.bind(items[position])
        }
    }
}
