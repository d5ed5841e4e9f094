/*
 * Shows rows as section headers or single-select checkboxes, checking the row whose text equals
 * the working item's value for the field's column. View types are layout IDs, so the header layout
 * maps to HeaderViewHolder and every other row to CheckBoxViewHolder. All checkbox holders share
 * lastChecked and lastCheckedPos, which lets a click uncheck the previous box directly instead of
 * rebinding the list. Each click reports its adapter position to the listener.
 */
package com.elnedex.videogame.infoeditviews

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.ListRow
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem

class CountrySelectAdapter(val items: List<ListRow>, val fieldItem: FieldItem, val listener: CountrySelectTouchListener):
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the one checked box so a click elsewhere can uncheck it without rebinding. Stays null
     * until a bound row matches or a row is clicked, and is null again once that box shows
     * another row.
     */
    private var lastChecked: CheckBox? = null
    /**
     * Adapter position of the checked row. It is not cleared when lastChecked is, so a click on
     * that position is still treated as a repeat of the selection.
     */
    private var lastCheckedPos: Int? = null

    override fun onCreateViewHolder( parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val holder : RecyclerView.ViewHolder
        if(viewType == R.layout.item_group_header) {
            val binding = ItemGroupHeaderBinding.inflate(LayoutInflater.from(parent.context),parent,false)
            holder = HeaderViewHolder(binding)
        } else {
            val binding = ItemSingleSelectRowBinding.inflate(LayoutInflater.from(parent.context),parent,false)
            holder = CheckBoxViewHolder(binding)
        }

        return holder
    }

    /**
     * Returning the layout ID as the view type lets onCreateViewHolder and onBindViewHolder
     * compare against R.layout.item_group_header directly; any row type other than SECTION_HEADER
     * becomes a checkbox row.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when (item.type) {
            RowType.SECTION_HEADER -> R.layout.item_group_header
            else -> R.layout.item_single_select_row
        }
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder.itemViewType == R.layout.item_group_header) {
            (holder as HeaderViewHolder).bind(items[position].string)
        }else {
            (holder as CheckBoxViewHolder).bind(items[position])
        }
    }

    inner class HeaderViewHolder(val binding: ItemGroupHeaderBinding) :
            RecyclerView.ViewHolder(binding.root) {

        fun bind(string: String) {
            binding.tvTitleItemGroupedHeader.visibility = View.VISIBLE
            binding.tvTitleItemGroupedHeader.text = string
        }
    }

    inner class CheckBoxViewHolder(val binding: ItemSingleSelectRowBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ListRow) {

            binding.cbSingleSelect.text = item.string
            // Exact string equality, so the box is checked only when the row text matches the
            // stored value character for character.
            binding.cbSingleSelect.isChecked = item.string == workingItem[fieldItem.columnName].asString()

            itemView.setPadding(0,0,20,0)

            // Recording the box that matched on bind is what lets a later click on another row
            // uncheck it.
            if (binding.cbSingleSelect.isChecked) {
                lastChecked = binding.cbSingleSelect
                lastCheckedPos = adapterPosition
            } else if (lastChecked === binding.cbSingleSelect) {
                // The checked row's box was reused for this row, so it no longer holds the check.
                lastChecked = null
            }

            binding.cbSingleSelect.setOnClickListener {

                val pos = lastCheckedPos
                // A click on a different row, or the first click when nothing is recorded,
                // unchecks the recorded box and takes its place. For example, with lastCheckedPos
                // 3, a click at 5 unchecks row 3's box and records 5.
                if(pos == null || pos != adapterPosition) {
                    lastChecked?.isChecked = false
                    lastChecked = binding.cbSingleSelect
                    lastCheckedPos = adapterPosition
                } else {
                    // The click has already toggled the checked box off, so setting it back to
                    // true keeps one row selected; the selection can't be cleared this way.
                    binding.cbSingleSelect.isChecked = true
                }

                // Runs on every click, including repeated clicks on the already selected row.
                listener.itemSelected(adapterPosition)
            }
        }
    }
}
