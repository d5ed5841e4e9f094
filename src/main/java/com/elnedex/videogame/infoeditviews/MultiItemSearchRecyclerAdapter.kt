/*
 * Shows a list of strings in simple text rows and passes each long press on to a
 * MultiItemSearchTouchListener. Each bind sets the long-click handler again. The handler reads the
 * holder's position when the press happens, not the index it was bound with.
 */
package com.elnedex.videogame.infoeditviews

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSimpleTextBinding

/**
 * Shows the chosen strings and reports long presses as adapter positions; the listener maps
 * positions back to its own data.
 */
class MultiItemSearchRecyclerAdapter(private val items: List<String>, val listener: MultiItemSearchTouchListener) : RecyclerView.Adapter<MultiItemSearchRecyclerAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: ItemSimpleTextBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {
            binding.itemSimpleTextTvTitle.text = item
            // The lambda returns true, which consumes the long press so no ordinary click follows
            // from it.
            binding.root.setOnLongClickListener {
                // adapterPosition is RecyclerView.NO_POSITION (-1) if the row is being removed at
                // the moment of the press, and the listener receives that value unchanged.
                listener.itemLongTouch(this.adapterPosition)
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSimpleTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
