/*
 * Lists FieldItems as checkbox rows and reports a tap to a CollectionSearchByListener. Which box
 * is checked is decided at bind time: each field's columnName is compared with the search-by
 * column in Config, and CollectionData.isWishlist picks which Config value to use. The adapter
 * keeps no selection of its own, so the check only moves after Config changes and the rows are
 * bound again.
 */
package com.elnedex.videogame.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.FieldItem

/**
 * The fields the collection or wishlist search can match against; the current one is checked.
 */
class CollectionSearchByAdapter(
    private val items: List<FieldItem>,
    private val listener: CollectionSearchByListener
) : RecyclerView.Adapter<CollectionSearchByAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(ItemSingleSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        // This is read on every bind rather than cached, so a rebind after a change to Config or
        // to the wishlist flag shows the new choice.
        val searchBy = if (CollectionData.isWishlist) Config.wishlistSearchBy else Config.collectionSearchBy
        holder.binding.cbSingleSelect.text = item.fieldName
        holder.binding.cbSingleSelect.isChecked = item.columnName == searchBy
        // The tap only reports the item. Updating Config and refreshing the rows are left to the
        // listener.
        holder.binding.cbSingleSelect.setOnClickListener { listener.itemSelected(item) }
    }

    inner class ViewHolder(val binding: ItemSingleSelectRowBinding) : RecyclerView.ViewHolder(binding.root)
}
