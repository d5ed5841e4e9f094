/*
 * Lists history strings as plain text rows and forwards taps and long presses to the listener with
 * the row's position.
 */
package com.elnedex.videogame.infoeditviews

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSimpleTextBinding

class TextListAdapter(private val items: List<String>, private val listener: TextListTouchListener) :
    RecyclerView.Adapter<TextListAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSimpleTextBinding.inflate(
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

    inner class ViewHolder(private val binding: ItemSimpleTextBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {

            binding.itemSimpleTextTvTitle.text = item
            itemView.apply {
                setOnClickListener {
                    // adapterPosition is read at click time, so after a row is removed the
                    // reported position still matches the current list.
                    listener.itemSelected(adapterPosition)
                }
                setOnLongClickListener {
                    listener.itemLongTouch(adapterPosition)
                    // Returning true consumes the long press so the click listener does not also
                    // fire.
                    true
                }
            }

        }
    }

}
