/*
 * Shows one checkbox per CheckRow and keeps each row's isChecked in step with its box. Binding
 * sets the text and state from the row, and the click listener copies the box's new state back.
 */
package com.elnedex.videogame.menu.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemMultiSelectRowBinding
import com.elnedex.videogame.helper.CheckRow

/**
 * Multi-select rows; a tap flips the row's isChecked, which the screen reads on back.
 */
class FilterItemSelectAdapter(private val items: List<CheckRow>) :
    RecyclerView.Adapter<FilterItemSelectAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemMultiSelectRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemMultiSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = items[position]
        holder.binding.cbMultiSelect.text = row.string
        holder.binding.cbMultiSelect.isChecked = row.isChecked
        // This is a click listener, not a change listener, so setting isChecked during bind writes
        // nothing back. The row object keeps the state while holders are recycled.
        holder.binding.cbMultiSelect.setOnClickListener { row.isChecked = holder.binding.cbMultiSelect.isChecked }
    }
}
