/*
 * Binds each entry of Config.infoFieldItems to a row with a checkbox. It reads the shared list on
 * every count and bind instead of holding its own copy. Each checkbox shows the item's fieldName
 * and its shouldShow flag. A click flips shouldShow on that same Config item.
 */
package com.elnedex.videogame.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemMultiSelectRowBinding
import com.elnedex.videogame.helper.Config

class CustomizeDataFieldsAdapter(
        private val listener: CustomizeDataFieldTouchListener
) : RecyclerView.Adapter<CustomizeDataFieldsAdapter.ViewHolder>() {

    inner class ViewHolder(val binding: ItemMultiSelectRowBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(ItemMultiSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int {
        return Config.infoFieldItems.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Reading by position from Config means rows and getItemCount always agree with the
        // current shared list.
        val rowItem = Config.infoFieldItems[position]

        holder.binding.cbMultiSelect.text = rowItem.fieldName
        holder.binding.cbMultiSelect.isChecked = rowItem.shouldShow
        // The click handler holds the item captured at bind time. When the holder is rebound, it
        // gets a new handler for its new position.
        holder.binding.cbMultiSelect.setOnClickListener {
            rowItem.shouldShow = !rowItem.shouldShow
        }
    }
}
