/*
 * Shows a list of rows, each tied to one field, in one of three layouts: a switch, a star rating
 * or a right-detail text row. getItemViewType maps each row's type to a layout resource id and
 * uses that id as the view type. onCreateViewHolder inflates the matching binding, and
 * onBindViewHolder casts the holder by the same id before binding the row's field. Current values
 * are only read from the data map, by column name, and user changes are reported to the listener
 * instead of being written back.
 */
package com.elnedex.videogame.settings

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.databinding.ItemStarRatingRowBinding
import com.elnedex.videogame.databinding.ItemSwitchRowBinding
import com.elnedex.videogame.helper.DefaultDataRow
import com.elnedex.videogame.helper.EditInfoRowType
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.toBool
import com.elnedex.videogame.helper.toInt

/**
 * items fixes the order and kind of the rows, and data supplies each field's current value keyed
 * by its column name.
 */
class DefaultFieldDataAdapter(val items: List<DefaultDataRow>,
                              val data: Map<String, Any>,
                              val listener: DefaultFieldDataListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    inner class DetailViewHolder(private val binding: ItemRightDetailBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(fieldItem: FieldItem) {
            binding.tvTitleItemRightDetail.text = fieldItem.fieldName
            // The detail text is built by Format.detailLabelString, which receives the whole data
            // map along with the field.
            binding.tvDetailItemRightDetail.text = Format.detailLabelString(data, fieldItem)
            // A tap anywhere on the row only reports the field to the listener, and no value is
            // changed here.
            itemView.setOnClickListener { listener.itemSelected(fieldItem) }
        }
    }

    inner class StarRatingViewHolder(private val binding: ItemStarRatingRowBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(fieldItem: FieldItem) {
            binding.textviewTitle.text = fieldItem.fieldName
            // A missing value shows 0 stars. The value goes through toString() so Int, Double or
            // numeric String values all parse. A non-numeric value throws NumberFormatException.
            // The previous field's listener is dropped before the rating is set.
            binding.ratingBar.setOnRatingBarChangeListener(null)
            binding.ratingBar.rating = (data[fieldItem.columnName] ?: 0).toString().toFloat()
            binding.ratingBar.setOnRatingBarChangeListener { _, rating, _ ->
                listener.ratingChanged(fieldItem, rating.toInt())
            }
        }
    }

    inner class SwitchViewHolder(private val binding: ItemSwitchRowBinding)
        : RecyclerView.ViewHolder(binding.root) {
        fun bind(fieldItem: FieldItem) {
            binding.swSwitch.text = fieldItem.fieldName
            // A missing value counts as 0. The value must be an integer string: "1.0" would throw
            // on toInt(). The previous field's listener is dropped before the switch is set.
            binding.swSwitch.setOnCheckedChangeListener(null)
            binding.swSwitch.isChecked = (data[fieldItem.columnName] ?: 0).toString().toInt().toBool()
            binding.swSwitch.setOnCheckedChangeListener { _, isChecked ->
                listener.switchToggled(fieldItem, isChecked.toInt())
            }
        }
    }

    /**
     * viewType is the layout id returned by getItemViewType, and any id other than the switch or
     * rating layout falls back to a detail row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, @LayoutRes viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            R.layout.item_switch_row -> {
                val binding  = ItemSwitchRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                SwitchViewHolder(binding)
            }
            R.layout.item_star_rating_row -> {
                val binding  = ItemStarRatingRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                StarRatingViewHolder(binding)
            }
            else -> {
                val binding  = ItemRightDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
                DetailViewHolder(binding)
            }
        }
    }

    /**
     * Layout ids are used as view types, so onCreateViewHolder and onBindViewHolder switch on the
     * same values.
     */
    @LayoutRes
    override fun getItemViewType(position: Int): Int {
        // Every row type other than SWITCH_CELL and RATING_CELL is shown as a detail row.
        return when(items[position].type) {
            EditInfoRowType.SWITCH_CELL -> R.layout.item_switch_row
            EditInfoRowType.RATING_CELL -> R.layout.item_star_rating_row
            else -> R.layout.item_right_detail
        }
    }

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast relies on onCreateViewHolder having built the holder class that matches the
        // id, so both when blocks must list the same cases.
        when(holder.itemViewType) {
            R.layout.item_switch_row -> (holder as SwitchViewHolder).bind(items[position].field)
            R.layout.item_star_rating_row -> (holder as StarRatingViewHolder).bind(items[position].field)
            else -> (holder as DetailViewHolder).bind(items[position].field)
        }
    }
}
