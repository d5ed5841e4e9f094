/*
 * Draws the settings rows in three shapes and reports their input to a listener. getItemViewType
 * turns a row's SettingsRowType into a layout id, and onCreateViewHolder turns that id back into
 * the matching holder. onBindViewHolder then dispatches on the holder's class. Switch rows report
 * through switchToggled and detail rows through itemSelected, while header rows take no input.
 */
package com.elnedex.videogame.menu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.databinding.ItemSwitchDetailRowBinding
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.SettingsRow
import com.elnedex.videogame.helper.SettingsRowType

/**
 * Callbacks from the rows, each given the SettingsRow that raised it.
 */
interface SettingsTouchListener {
    fun itemSelected(row: SettingsRow)
    fun switchToggled(row: SettingsRow, isChecked: Boolean)
}

/**
 * Header, switch and link rows of the settings screen. Layout ids double as view types.
 */
class SettingsRecyclerAdapter(private val items: List<SettingsRow>, private val listener: SettingsTouchListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class HeaderViewHolder(private val binding: ItemGroupHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: SettingsRow) {
            binding.tvTitleItemGroupedHeader.text = row.title
        }
    }

    inner class SwitchViewHolder(private val binding: ItemSwitchDetailRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: SettingsRow) {
            // The old listener is dropped first, so setting the stored state does not report a toggle.
            binding.swSwitchDetailRow.setOnCheckedChangeListener(null)
            binding.swSwitchDetailRow.text = row.title
            // The checked state comes from Config on each bind, not from the row. A value saved by
            // switchToggled therefore shows again after the holder is recycled.
            binding.swSwitchDetailRow.isChecked = Config.settingsToggleStatus(row.id)
            binding.tvMessageSwitchDetailRow.text = row.detail
            binding.swSwitchDetailRow.setOnCheckedChangeListener { _, isChecked -> listener.switchToggled(row, isChecked) }
        }
    }

    inner class DetailViewHolder(private val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: SettingsRow) {
            binding.tvTitleItemRightDetail.text = row.title
            binding.tvDetailItemRightDetail.text = row.detail
            // The click listener is replaced on each bind, so a recycled holder reports its
            // current row.
            binding.root.setOnClickListener { listener.itemSelected(row) }
        }
    }

    /**
     * Any type other than HEADER_CELL and SWITCH_CELL, link rows included, falls to the
     * right-detail layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            SettingsRowType.HEADER_CELL -> R.layout.item_group_header
            SettingsRowType.SWITCH_CELL -> R.layout.item_switch_detail_row
            else -> R.layout.item_right_detail
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // This must stay in step with getItemViewType. A layout id not matched here also gets a
        // DetailViewHolder.
        return when (viewType) {
            R.layout.item_group_header -> HeaderViewHolder(ItemGroupHeaderBinding.inflate(inflater, parent, false))
            R.layout.item_switch_detail_row -> SwitchViewHolder(ItemSwitchDetailRowBinding.inflate(inflater, parent, false))
            else -> DetailViewHolder(ItemRightDetailBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only makes these three holder classes, so one branch always matches.
        when (holder) {
            is HeaderViewHolder -> holder.bind(items[position])
            is SwitchViewHolder -> holder.bind(items[position])
            is DetailViewHolder -> holder.bind(items[position])
        }
    }
}
