/*
 * Turns a list of strings into plain text rows for a RecyclerView. onCreateViewHolder inflates the
 * simple text layout, and onBindViewHolder hands the string at that position to the holder, which
 * writes it into the title view. The rows have no click handling.
 */
package com.elnedex.videogame.inapp

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSimpleTextBinding

/**
 * The features an unlock buys, one text row each.
 */
class UnlockUnlimitedRecyclerAdapter(private val items: List<String>) :
    RecyclerView.Adapter<UnlockUnlimitedRecyclerAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToParent is false because RecyclerView adds the row view to itself.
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
        }
    }
}
