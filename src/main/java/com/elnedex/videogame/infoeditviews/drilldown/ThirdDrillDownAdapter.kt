/*
 * Adapts CheckRow items to checkbox rows. A tap updates the row's stored isChecked flag and
 * reports the row's text and new state through ThirdDrillDownListener.
 */
package com.elnedex.videogame.infoeditviews.drilldown

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemMultiSelectRowBinding
import com.elnedex.videogame.helper.CheckRow

class ThirdDrillDownAdapter(
    val items: List<CheckRow>,
    val listener: ThirdDrillDownListener
    ) : RecyclerView.Adapter<ThirdDrillDownAdapter.CheckViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckViewHolder {
        val binding = ItemMultiSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return CheckViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: CheckViewHolder, position: Int) {
        holder.bind(items[position])
    }

    inner class CheckViewHolder(private val binding: ItemMultiSelectRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: CheckRow) {
            binding.cbMultiSelect.text = item.string
            binding.cbMultiSelect.isChecked = item.isChecked
            binding.cbMultiSelect.setOnClickListener {
                // Storing the state in the list keeps a recycled view from showing a stale check
                // after scrolling.
                items[adapterPosition].isChecked = binding.cbMultiSelect.isChecked
                listener.itemSelected(item.string, binding.cbMultiSelect.isChecked)
            }
        }
    }
}
