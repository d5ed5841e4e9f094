/*
 * Builds the edit list for the shared workingItem, where each EditInfoRow becomes an image strip,
 * a switch, a star rating or a right-detail row. getItemViewType turns a row's type into a layout
 * id, and onCreateViewHolder and onBindViewHolder both key on that same id. Switch and rating rows
 * write user changes straight back into workingItem. Image and detail rows only pass taps to the
 * EditInfoTouchListener.
 */
package com.elnedex.videogame.info

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemEditInfoImagesRowBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.databinding.ItemStarRatingRowBinding
import com.elnedex.videogame.databinding.ItemSwitchRowBinding
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.EditInfoRow
import com.elnedex.videogame.helper.EditInfoRowType
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.toBool
import com.elnedex.videogame.helper.toInt
import com.elnedex.videogame.helper.workingItem

class EditInfoRecyclerAdapter(var items: List<EditInfoRow>, var listener: EditInfoTouchListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType is whatever getItemViewType returned, so any id other than the three checked ones
     * gets a detail holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rowView: RecyclerView.ViewHolder

        if (viewType == R.layout.item_edit_info_images_row) {
            val binding =
                ItemEditInfoImagesRowBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            rowView = ImagesViewHolder(binding)

        } else if (viewType == R.layout.item_switch_row) {
            val binding =
                ItemSwitchRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            rowView = SwitchViewHolder(binding)
        } else if (viewType == R.layout.item_star_rating_row) {
            val binding =
                ItemStarRatingRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            rowView = StarRatingViewHolder(binding)
        } else {
            val binding =
                ItemRightDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            rowView = DetailViewHolder(binding)
        }
        return rowView
    }

    /**
     * The layout resource id serves as the view type. Any row type besides IMAGE_CELL, SWITCH_CELL
     * and RATING_CELL shows as a detail row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            EditInfoRowType.IMAGE_CELL -> R.layout.item_edit_info_images_row
            EditInfoRowType.SWITCH_CELL -> R.layout.item_switch_row
            EditInfoRowType.RATING_CELL -> R.layout.item_star_rating_row
            else -> R.layout.item_right_detail
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Each cast holds only because the holder was created for the same id. A holder built for
        // another id would throw ClassCastException.
        when (holder.itemViewType) {
            R.layout.item_edit_info_images_row -> {
                (holder as ImagesViewHolder).bind()
            }
            R.layout.item_switch_row -> {
                (holder as SwitchViewHolder).bind(items[position].field)
            }
            R.layout.item_star_rating_row -> {
                (holder as StarRatingViewHolder).bind(items[position].field)
            }
            else -> {
                (holder as DetailViewHolder).bind(items[position].field)
            }
        }
    }

    /**
     * Declared inner so the click handler can reach the adapter's listener.
     */
    inner class ImagesViewHolder(private val binding: ItemEditInfoImagesRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind() {

            // Fills four slots by index. For example, i = 2 reads "image_url_2" from workingItem
            // and loads it into the ImageView tagged "2" in this row.
            for (i in 1..4) {
                val imageURL = workingItem["image_url_$i"].asString()
                val imageView = binding.root.findViewWithTag<ImageView>("$i")
                Config.glideLoadImage(imageURL, itemView.context).into(imageView)
            }

            // The whole row is one tap target, so no single image is told apart.
            binding.root.setOnClickListener {
                listener.imageRowSelected()
            }
        }
    }

    /**
     * Declared inner for the listener. A tap reports detailRowSelected and a long press reports
     * detailRowLongTouched.
     */
    inner class DetailViewHolder(private val binding: ItemRightDetailBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(fieldItem: FieldItem) {
            binding.tvTitleItemRightDetail.text = fieldItem.fieldName
            binding.tvDetailItemRightDetail.text = Format.detailLabelString(workingItem, fieldItem, false)

            binding.root.setOnClickListener {
                listener.detailRowSelected(fieldItem)
            }

            binding.root.setOnLongClickListener {
                listener.detailRowLongTouched(fieldItem)
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }
        }
    }

    /**
     * Nested rather than inner because it never uses the listener and writes to workingItem
     * directly.
     */
    class SwitchViewHolder(private val binding: ItemSwitchRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(fieldItem: FieldItem) {
            binding.swSwitch.text = fieldItem.fieldName
            binding.swSwitch.isChecked = toBool(workingItem[fieldItem.columnName].toString())
            binding.swSwitch.setOnCheckedChangeListener { compoundButton, b ->
                if (compoundButton.isPressed) {
                    // The switch state is stored through toInt, while the rating row below stores
                    // a Float.
                    workingItem[fieldItem.columnName] = toInt(b)
                }
            }
        }
    }

    class StarRatingViewHolder(private val binding: ItemStarRatingRowBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(fieldItem: FieldItem) {
            binding.textviewTitle.text = fieldItem.fieldName
            // A missing value counts as 0. The value must parse as a float once turned to a
            // string: a stored 4 gives "4" and then 4.0f, while a non-numeric string throws
            // NumberFormatException.
            val rating = workingItem[fieldItem.columnName] ?: 0
            // A reused holder still has the previous row's listener, which setting the rating
            // would fire; it is removed first.
            binding.ratingBar.onRatingBarChangeListener = null
            binding.ratingBar.rating = rating.toString().toFloat()
            // Attached after the rating is set, so only later changes are written back into this
            // row's column.
            binding.ratingBar.setOnRatingBarChangeListener { _, fl, _ ->
                workingItem[fieldItem.columnName] = fl
            }
        }
    }
}
