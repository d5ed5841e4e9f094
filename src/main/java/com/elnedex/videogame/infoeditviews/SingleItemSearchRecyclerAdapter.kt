/*
 * Shows a list of strings as simple text rows and reports taps and long presses to a
 * SingleItemSearchTouchListener by position only, leaving the caller to map that position back to
 * its own list.
 */
package com.elnedex.videogame.infoeditviews

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSimpleTextBinding

class SingleItemSearchRecyclerAdapter(private val items: List<String>, val listener: SingleItemSearchTouchListener) : RecyclerView.Adapter<SingleItemSearchRecyclerAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: ItemSimpleTextBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {
            binding.itemSimpleTextTvTitle.text = item
            binding.root.setOnClickListener {
                // The position is read when the click happens, not when the row is bound, so it
                // follows later moves of the holder; it can be NO_POSITION (-1) while the holder
                // is being removed.
                listener.itemSelected(this.adapterPosition)
            }
            binding.root.setOnLongClickListener {
                listener.itemLongTouch(this.adapterPosition)
                // Returning true consumes the long press, so the plain click listener does not
                // also fire.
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
