/*
 * Binds each CheckRow to a checkbox row and reports clicks. On a click it copies the checkbox
 * state into the row, then passes the row's string to the listener, which toggles it in its own
 * selection.
 */
package com.elnedex.videogame.infoeditviews

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemMultiSelectRowBinding
import com.elnedex.videogame.helper.CheckRow

class MultiSelectAdapter(
    val items: List<CheckRow>,
    val listener: MultiSelectListener
) :
    RecyclerView.Adapter<MultiSelectAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemMultiSelectRowBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding =
            ItemMultiSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.cbMultiSelect.text = items[position].string
        holder.binding.cbMultiSelect.isChecked = items[position].isChecked

        // Uses the position captured at bind time; MultiSelectActivity rebinds every row through
        // notifyDataSetChanged after changing the list.
        holder.binding.cbMultiSelect.setOnClickListener {
            items[position].isChecked = holder.binding.cbMultiSelect.isChecked
            listener.itemSelected(items[position].string)
        }
    }
}
