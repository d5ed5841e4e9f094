/*
 * Binds a list of person maps to simple text rows, each showing the name built by
 * Format.personName. Taps and long presses are passed to a MultiNameSearchTouchListener by row
 * position.
 */
package com.elnedex.videogame.infoeditviews.multinamesearch

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSimpleTextBinding
import com.elnedex.videogame.helper.Format

class MultiNameSearchRecyclerAdapter(private val items: List<Map<String, Any?>>, val listener: MultiNameSearchTouchListener): RecyclerView.Adapter<MultiNameSearchRecyclerAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemSimpleTextBinding): RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSimpleTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.itemSimpleTextTvTitle.text = Format.personName(items[position])

        holder.itemView.setOnClickListener {
            // The position is the index into items at the moment the row was bound.
            listener.itemSelected(position)
        }

        holder.itemView.setOnLongClickListener {
            listener.itemLongTouched(position)
            // Returning true consumes the long press, so the ordinary click listener does not also
            // fire.
            return@setOnLongClickListener true
        }
    }
}
