/*
 * Binds each name to a checkbox row, which is ticked when the name is absent from
 * Config.hiddenSwitchItems. Taps are passed to the listener, which updates the hidden list. The
 * adapter keeps no selection state of its own, so a row that is bound again reads Config afresh.
 */
package com.elnedex.videogame.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemMultiSelectRowBinding
import com.elnedex.videogame.helper.Config

class SwitchTabSettingsAdapter(val items: List<String>,
                               val listener: SwitchTabSettingsTouchListener
): RecyclerView.Adapter<SwitchTabSettingsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
        val binding = ItemMultiSelectRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.checkBox.text = items[position]
        // A checked box means the name is shown, so a name in the hidden list appears unticked.
        holder.checkBox.isChecked = !Config.hiddenSwitchItems.contains(items[position])
        // The checkbox flips its own tick on click, and the listener only records the change.
        holder.checkBox.setOnClickListener { listener.itemSelected(items[position]) }
    }

    inner class ViewHolder(private val binding: ItemMultiSelectRowBinding): RecyclerView.ViewHolder(binding.root) {
        var checkBox: CheckBox = binding.cbMultiSelect
    }
}
