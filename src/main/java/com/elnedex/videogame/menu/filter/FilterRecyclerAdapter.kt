/*
 * Lists the filter fields and passes a tapped field to a FilterTouchListener. Each bind looks up
 * the saved values through filterItemsFor with the adapter's fromActivity. After the values
 * change, notifyDataSetChanged is enough to refresh the rows, with no new data passed in.
 */
package com.elnedex.videogame.menu.filter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.helper.FieldItem

interface FilterTouchListener {
    fun itemSelected(field: FieldItem)
}

/**
 * One row per filterable field; the detail shows the values chosen for it, read on every bind.
 */
class FilterRecyclerAdapter(private val items: List<FieldItem>, private val fromActivity: Int,
                            private val listener: FilterTouchListener) :
    RecyclerView.Adapter<FilterRecyclerAdapter.ViewHolder>() {

    inner class ViewHolder(private val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(field: FieldItem) {
            binding.tvTitleItemRightDetail.text = field.fieldName
            // With saved values ["Action", "Puzzle"] the detail reads "Action, Puzzle". A field
            // with no entry shows an empty string.
            binding.tvDetailItemRightDetail.text = filterItemsFor(fromActivity)[field.columnName]?.joinToString(", ") ?: ""
            binding.root.setOnClickListener { listener.itemSelected(field) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemRightDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }
}
