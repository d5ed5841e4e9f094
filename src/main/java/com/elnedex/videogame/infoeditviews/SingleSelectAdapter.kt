/*
 * Shows a list of strings as checkboxes where at most one stays checked, starting with the row
 * whose text equals the working value stored under the field's column name. The adapter keeps the
 * checked box and its position in two shared fields. Binding records them for the preselected row.
 * Each click moves them to the tapped row, unchecking the previous box before reporting the new
 * position to the listener.
 */
package com.elnedex.videogame.infoeditviews

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem

class SingleSelectAdapter(
    private val items: List<String>,
    private val fieldItem: FieldItem,
    private val listener: SingleSelectTouchListener
) :
    RecyclerView.Adapter<SingleSelectAdapter.ViewHolder>() {
    /**
     * Box and adapter position of the row currently checked; null until a row is bound as checked
     * or clicked.
     */
    private var lastChecked: CheckBox? = null
    private var lastCheckedPos: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSingleSelectRowBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class ViewHolder(private val binding: ItemSingleSelectRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {

            binding.cbSingleSelect.text = item
            binding.cbSingleSelect.isChecked =
                item == workingItem[fieldItem.columnName].asString()

            if (binding.cbSingleSelect.isChecked) {
                lastChecked = binding.cbSingleSelect
                lastCheckedPos = this.adapterPosition
            } else if (lastChecked === binding.cbSingleSelect) {
                // The checked row's box was reused for this row, so it no longer holds the check.
                lastChecked = null
            }
            binding.cbSingleSelect.setOnClickListener {
                // Tapping the row that is already checked toggles it off, so it is checked again
                // to keep one selection.
                if (lastCheckedPos != null && lastCheckedPos == this.adapterPosition) {
                    binding.cbSingleSelect.isChecked = true
                } else {
                    if (lastChecked != null) {
                        lastChecked!!.isChecked = false
                    }
                    lastChecked = binding.cbSingleSelect
                    lastCheckedPos = adapterPosition
                }
                // The listener is told on every click, including a tap on the row that was already
                // selected.
                listener.itemSelected(adapterPosition)
            }
        }
    }
}
