/*
 * Shows the theme names as single-select checkboxes and ticks the one equal to
 * Config.currentTheme. lastChecked and lastCheckedPos track the ticked row across binds and
 * clicks. A tap on a new row unticks the previous box before the listener is told the tapped
 * position.
 */
package com.elnedex.videogame.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSingleSelectRowBinding
import com.elnedex.videogame.helper.Config

class ThemesAdapter(val items: List<String>,
                    val listener: ThemesTouchListener
): RecyclerView.Adapter<ThemesAdapter.ViewHolder>() {

    /**
     * This is set during binding when a row matches the current theme, and again on each tap of a
     * different row.
     */
    private var lastChecked: CheckBox? = null
    private var lastCheckedPos: Int? = null

    inner class ViewHolder(val binding: ItemSingleSelectRowBinding): RecyclerView.ViewHolder(binding.root) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSingleSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.binding.cbSingleSelect.text = items[position]
        holder.binding.cbSingleSelect.isChecked = items[position] == Config.currentTheme

        if (holder.binding.cbSingleSelect.isChecked) {
            lastChecked = holder.binding.cbSingleSelect
            lastCheckedPos = holder.adapterPosition
        }

        // Single selection: uncheck the previous row, or keep the current row checked when tapped again
        holder.binding.cbSingleSelect.setOnClickListener {
            // lastCheckedPos is null when no bound row matched Config.currentTheme, and in that
            // case the tapped row simply becomes the checked one.
            if (lastCheckedPos == null || lastCheckedPos != holder.adapterPosition) {
                lastChecked?.isChecked = false
                lastChecked = holder.binding.cbSingleSelect
                lastCheckedPos = holder.adapterPosition
            }
            else {
                // The tap on the checked row has just toggled it off, so this puts the tick back
                // and keeps one row selected.
                holder.binding.cbSingleSelect.isChecked = true
            }
            listener.itemSelected(holder.adapterPosition)
        }
    }
}
