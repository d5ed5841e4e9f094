/*
 * Shows each cell slot key as a row with the field name assigned to it, and reports taps to the
 * listener by adapter position. Each bind looks the label up again in the wishlist or regular
 * label map, chosen by CollectionData.isWishlist, so calling notifyDataSetChanged after either map
 * changes is enough to refresh the rows.
 */
package com.elnedex.videogame.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.Config

class CellDataAdapter(private val items: List<String>, private val listener: CellDataTouchListener) : RecyclerView.Adapter<CellDataAdapter.ViewHolder>() {
    ///////////////////////////////////////////////////////////////////////////////////////////
    // required constructor methods
    ///////////////////////////////////////////////////////////////////////////////////////////
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding: ItemRightDetailBinding =
            ItemRightDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position])
    }

    ///////////////////////////////////////////////////////////////////////////////////////////
    // view holder class
    ///////////////////////////////////////////////////////////////////////////////////////////
    inner class ViewHolder(private val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: String) {
            binding.tvTitleItemRightDetail.text = item

            binding.root.setOnClickListener {
                // adapterPosition is read when the tap happens, not at bind time, so it gives the
                // row's current place; it can be NO_POSITION (-1) while the row is being removed.
                listener.itemSelected(adapterPosition)
            }

            // now update the UI and fill in the label
            val columnName = (if (CollectionData.isWishlist) Config.wishlistCellLabelData else Config.cellLabelData)[item] ?: ""
            val fieldItem = Config.fieldItems.find { it.columnName == columnName }

            // set the detail label to the pretty field name, if it exists
            if (fieldItem != null) {
                binding.tvDetailItemRightDetail.text = fieldItem.fieldName
            } else {
                binding.tvDetailItemRightDetail.text = ""
            }
        }
    }
}
