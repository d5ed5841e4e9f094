/*
 * Lists contact names as single-select checkboxes, starts with the one equal to workingItem's
 * "loaned" value checked, and passes each clicked name to the listener.
 */
package com.elnedex.videogame.infoeditviews

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem

class LoanedToAdapter(val items: List<String>, val listener: LoanedToTouchListener) :
        RecyclerView.Adapter<LoanedToAdapter.ViewHolder>() {

    /**
     * indexOf gives -1 when the value is not in the list, including when the list is still empty,
     * so no row starts checked.
     */
    private var currentSelection = items.indexOf(workingItem["loaned"].asString())

    inner class ViewHolder(val binding: ItemSingleSelectRowBinding) :
            RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSingleSelectRowBinding.
        inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.cbSingleSelect.text = items[position]
        holder.binding.cbSingleSelect.isChecked = currentSelection == position

        holder.binding.cbSingleSelect.setOnClickListener {
            if(currentSelection != position) {
                // Rebinds the previously selected row so its box is drawn unchecked; the clicked
                // box has already checked itself.
                notifyItemChanged(currentSelection)
                currentSelection = position
            }
            listener.itemSelected(items[position])
        }
    }
}
