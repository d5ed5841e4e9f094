/*
 * Shows sort settings as a list with three row kinds: a radio group for sort direction, group
 * headers whose title is hidden, and check boxes for the fields, of which only one is meant to be
 * checked at a time. Each row's layout resource ID also serves as its view type, so creation and
 * binding branch on the same value. lastChecked and lastCheckedPos are shared by all holders and
 * track the single checked box. Tapping a field writes its column name to Config.dbSort. Choosing
 * a direction writes the button label to Config.dbSortDirection.
 */
package com.elnedex.videogame.dbsearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.databinding.ItemSortDirectionRowBinding
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.ListRow
import com.elnedex.videogame.helper.RowType

import io.paperdb.Paper

class DatabaseSortRecyclerAdapter(private var items: List<ListRow>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shared by every CheckedCellViewHolder, because they are inner classes: these hold the box
     * and position that are checked now, so a new tap can uncheck the old one.
     */
    private var lastChecked: CheckBox? = null
    private var lastCheckedPos: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder: RecyclerView.ViewHolder
        if (viewType == R.layout.item_sort_direction_row) {
            val binding =
                ItemSortDirectionRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder =
                DirectionViewHolder(
                    binding
                )

        } else if (viewType == R.layout.item_group_header) {
            val binding =
                ItemGroupHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder =
                HeaderViewHolder(
                    binding
                )

        } else {
            val binding =
                ItemSingleSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            holder =
                CheckedCellViewHolder(
                    binding
                )
        }
        return holder
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * SORT_DIRECTION and HEADER get their own layouts; every other row type falls through to the
     * check-box layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            RowType.SORT_DIRECTION -> R.layout.item_sort_direction_row
            RowType.HEADER -> R.layout.item_group_header
            else -> R.layout.item_single_select_row
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder, position: Int
    ) {
        val itemViewType = holder.itemViewType
        // The casts hold because the view type came from getItemViewType. Check-box rows use
        // field!!, so any row of another type must carry a non-null field or binding throws.
        if (itemViewType == R.layout.item_sort_direction_row) {
            (holder as DirectionViewHolder).bind()
        } else if (itemViewType == R.layout.item_group_header) {
            (holder as HeaderViewHolder).bind()
        } else {
            (holder as CheckedCellViewHolder).bind(items[position].field!!)
        }
    }

    inner class CheckedCellViewHolder(private val binding: ItemSingleSelectRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(field: FieldItem) {
            binding.cbSingleSelect.text = field.fieldName
            // Only the row whose column name equals the current Config.dbSort starts checked,
            // which re-creates the selection each time a row is bound.
            binding.cbSingleSelect.isChecked = field.columnName.equals(Config.dbSort)
            if (binding.cbSingleSelect.isChecked) {
                lastChecked = binding.cbSingleSelect
                lastCheckedPos = adapterPosition
            }
            binding.cbSingleSelect.setOnClickListener {
                // A CheckBox flips its own state before the click listener runs. Example: row 2 is
                // checked and row 5 is tapped, so row 2's box is unchecked and row 5 becomes the
                // last checked. If row 5 is tapped again, the toolkit unchecks it and the else
                // branch checks it again, so a selection cannot be cleared by tapping.
                if (lastCheckedPos == null || lastCheckedPos != adapterPosition) {
                    if (lastChecked != null) {
                        lastChecked!!.isChecked = false
                    }
                    lastChecked = binding.cbSingleSelect
                    lastCheckedPos = adapterPosition
                } else {
                    binding.cbSingleSelect.isChecked = true
                }
                // Reads the row at its position at click time, not the field passed to bind.
                val clickedField = items[adapterPosition].field

                Config.dbSort = clickedField!!.columnName
            }
        }
    }

    inner class DirectionViewHolder(private val binding: ItemSortDirectionRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // The saved direction is stored per display name; if the key is missing, Paper returns
            // "Ascending".
            val data = Paper.book()
                .read(
                    Config.displayName + "_db_sort_direction",
                    "Ascending"
                )
            // Any saved value other than exactly "Ascending" selects the descending button.
            if (data.equals("Ascending")) {
                binding.directionRadioGroup.check(R.id.ascendingRadioButton)
            } else {
                binding.directionRadioGroup.check(R.id.descendingRadioButton)
            }
            // The listener is attached after check(), so the first bind's selection from storage
            // does not write Config.
            binding.directionRadioGroup.setOnCheckedChangeListener { radioGroup, i ->

                // This will get the radiobutton that has changed in its check state
                val checkedRadioButton = radioGroup.findViewById<View>(i) as RadioButton

                // The button's label is stored as the sort direction
                val direction = checkedRadioButton.text.toString()
                Config.dbSortDirection = direction
            }
        }
    }

    inner class HeaderViewHolder(private val binding: ItemGroupHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            // Group header rows are bound with their title view gone, so they show no text.
            binding.tvTitleItemGroupedHeader.visibility = View.GONE
        }
    }

}
