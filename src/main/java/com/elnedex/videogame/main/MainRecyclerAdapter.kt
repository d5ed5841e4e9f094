/*
 * A RecyclerView adapter that shows collection rows either as section headers or as item cells in
 * one of three cell layouts, picked from Config.collectionLayout. getItemViewType returns a layout
 * resource id. onCreateViewHolder uses that id to choose the holder class, and onBindViewHolder
 * uses it to choose the bind path. Each cell bind parses the row's JSON string into a map and
 * fills the views from it. The shared Config and CollectionData settings steer the result, such as
 * wishlist mode, rounded corners and which fields fill the labels. Taps and long presses go to the
 * listener with the holder's position at the moment of the touch.
 */
package com.elnedex.videogame.main

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemExtendedListRowBinding
import com.elnedex.videogame.databinding.ItemGridRowBinding
import com.elnedex.videogame.databinding.ItemListRowBinding
import com.elnedex.videogame.databinding.ItemSectionHeaderBinding
import com.elnedex.videogame.helper.CollectionData
import com.elnedex.videogame.helper.CollectionRow
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.FieldItem
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.asBool
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asString

/**
 * Rows are read by position and never changed here, so the caller owns the list and must notify
 * the adapter after it changes.
 */
class MainRecyclerAdapter(private val items: List<CollectionRow>, val listener: MainTouchListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The view type is a layout resource id, so any id not matched below, including the
        // section header id, creates a HeaderViewHolder.
        return if (viewType == R.layout.item_extended_list_row) {
            ItemViewHolder(ItemExtendedListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == R.layout.item_list_row) {
            ListViewHolder(ItemListRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else if (viewType == R.layout.item_grid_row) {
            GridViewHolder(ItemGridRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            HeaderViewHolder(ItemSectionHeaderBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    /**
     * For example, a COLLECTION_CELL row with collectionLayout "List" gives item_list_row and so a
     * ListViewHolder. Any layout setting other than "List" or "Extended List" falls back to the
     * grid, and any row type other than COLLECTION_CELL becomes a header.
     */
    override fun getItemViewType(position: Int): Int {
        return when (this.items[position].rowType) {
            RowType.COLLECTION_CELL -> {
                when (Config.collectionLayout) {
                    "List" -> R.layout.item_list_row
                    "Extended List" -> R.layout.item_extended_list_row
                    else -> R.layout.item_grid_row
                }
            }
            else -> R.layout.item_section_header
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The switch uses the holder's own view type instead of recomputing it, so each cast below
        // matches the class that onCreateViewHolder built for that type.
        when (holder.itemViewType) {
            R.layout.item_extended_list_row -> this.bindCell(holder, this.items[position])
            R.layout.item_list_row -> (holder as ListViewHolder).bind(this.items[position])
            R.layout.item_grid_row -> (holder as GridViewHolder).bind(this.items[position])
            else -> this.bindHeader(holder, this.items[position].headerTitle, this.items[position].sectionCount)
        }
    }

    /**
     * Fills the extended list cell. Listeners and every view's visibility are set on each bind, so
     * a recycled holder carries no state over from its previous row.
     */
    private fun bindCell(holder: RecyclerView.ViewHolder, item: CollectionRow) {
        holder.itemView.setOnClickListener{
            // adapterPosition is read when the click happens, not when the row is bound, so it
            // reflects rows that moved after binding.
            this.listener.itemSelected(holder.adapterPosition)
        }
        holder.itemView.setOnLongClickListener{
            this.listener.itemLongTouched(holder.adapterPosition)
            true
        }
        val viewHolder = holder as ItemViewHolder
        // A new ObjectMapper parses the row's JSON on every bind, and the map's keys are the
        // column names used by the field items below.
        val data = ObjectMapper().readValue(item.jsonString, object : TypeReference<Map<String, Any>>() {})
        val imageURL = data["image_url_1"].asString()
        if (Config.roundImageCorners) {
            Config.glideLoadImage(imageURL, viewHolder.itemView.context).transform(
                CenterInside(), RoundedCorners(10)
            ).into(viewHolder.imageView)
        } else {
            Config.glideLoadImage(imageURL, viewHolder.itemView.context).into(viewHolder.imageView)
        }
        viewHolder.titleLabel.text = Format.cellTitleString(data)
        viewHolder.subtitleLabel.text = Format.cellSubtitleString(data)
        // Wishlist mode reads its own label configuration, keyed "label1" and "label2", which
        // holds column names.
        val cellData = if (CollectionData.isWishlist) Config.wishlistCellLabelData else Config.cellLabelData
        // Label 1
        if (cellData["label1"] == "personal_rating") {
            viewHolder.label1.visibility = View.GONE
            viewHolder.ratingBar.visibility = View.VISIBLE
            viewHolder.label2.visibility = View.VISIBLE
        } else if (cellData["label2"] == "personal_rating") {
            viewHolder.label1.visibility = View.VISIBLE
            viewHolder.ratingBar.visibility = View.VISIBLE
            viewHolder.label2.visibility = View.GONE
        } else {
            viewHolder.label1.visibility = View.VISIBLE
            viewHolder.ratingBar.visibility = View.GONE
            viewHolder.label2.visibility = View.VISIBLE
        }
        // The configured column is looked up among the field items. If no field matches, the label
        // is cleared rather than left with a recycled row's text.
        val labelItem1 = Config.fieldItems.firstOrNull { it.columnName == cellData["label1"] }
        if (labelItem1 != null) {
            if (cellData["label1"] == "personal_rating") {
                // The stored value goes through its string form, so 4 becomes "4" and then 4.0f,
                // and a missing key becomes 0.0f.
                viewHolder.ratingBar.rating = (data[labelItem1.columnName] ?: 0).toString().toFloat()
            } else {
                val labelText = Format.cellLabelString(data, labelItem1)
                // Shown as "<field name>: <formatted value>".
                viewHolder.label1.text = "${labelItem1.fieldName}: $labelText"
            }
        } else {
            viewHolder.label1.text = ""
        }
        // Label 2
        val labelItem2 = Config.fieldItems.firstOrNull { it.columnName == cellData["label2"] }
        // Label 2 repeats the label 1 logic, so a personal_rating choice here also drives the
        // shared rating bar.
        if (labelItem2 != null) {
            if (cellData["label2"] == "personal_rating") {
                viewHolder.ratingBar.rating = (data[labelItem2.columnName] ?: 0).toString().toFloat()
            } else {
                val labelText = Format.cellLabelString(data, labelItem2)
                viewHolder.label2.text = "${labelItem2.fieldName}: $labelText"
            }
        } else {
            viewHolder.label2.text = ""
        }
        // Info Labels
        if (data["in_3d"].asBool()) {
            viewHolder.icon3d.visibility = View.VISIBLE
        } else {
            viewHolder.icon3d.visibility = View.GONE
        }
        // Only the first field assigned to the "icon1" location is used. A blank or missing value
        // hides the icon.
        val iconOneField = Config.fieldItems.firstOrNull { it.infoLabelLocation == "icon1" }
        if (iconOneField != null) {
            val iconText = data[iconOneField.columnName].asString()
            if (iconText.isNotBlank()) {
                viewHolder.iconOne.text = iconText
                viewHolder.iconOne.visibility = View.VISIBLE
            } else {
                viewHolder.iconOne.visibility = View.GONE
            }
        } else {
            viewHolder.iconOne.visibility = View.GONE
        }
        val quantity = data["quantity"].asInt()
        // The badge marks unusual quantities. A quantity of 0 or 3 shows it, formatted through
        // R.string.icon_quantity, while exactly 1, negative values and any wishlist row hide it.
        if (!CollectionData.isWishlist && (quantity > 1 || quantity == 0)) {
            viewHolder.iconQuantity.text = holder.itemView.resources.getString(R.string.icon_quantity, quantity)
            viewHolder.iconQuantity.visibility = View.VISIBLE
        } else {
            viewHolder.iconQuantity.visibility = View.GONE
        }
        val loaned = data["loaned"].asString()
        // Any non-blank loaned value counts as loaned. The text itself is not shown.
        if (loaned.isNotBlank()) {
            viewHolder.iconLoaned.visibility = View.VISIBLE
        } else {
            viewHolder.iconLoaned.visibility = View.GONE
        }
        // The pre-order icon applies only to wishlist rows and is hidden for the main collection.
        if (CollectionData.isWishlist) {
            if (data["pre_ordered"].asBool()) {
                viewHolder.iconPreOrdered.visibility = View.VISIBLE
            } else {
                viewHolder.iconPreOrdered.visibility = View.GONE
            }
        } else {
            viewHolder.iconPreOrdered.visibility = View.GONE
        }
    }

    /**
     * The header text is formatted by the field that sections are sorted on. first throws if no
     * field item has that column name, so the sort key must be a configured column.
     */
    private fun bindHeader(holder: RecyclerView.ViewHolder, title: String?, count: Int) {
        val viewHolder = holder as HeaderViewHolder
        val sortKey = if (CollectionData.isWishlist) Config.wishlistSectionSort else Config.mainSectionSort
        val fieldItem = Config.fieldItems.first { it.columnName == sortKey }
        viewHolder.titleLabel.text = Format.headerLabel(title, fieldItem)
        // The count label is hidden when section counts are turned off, so count is then ignored.
        if (Config.showSectionCounts) {
            viewHolder.countLabel.visibility = View.VISIBLE
            viewHolder.countLabel.text = count.toString()
        } else {
            viewHolder.countLabel.visibility = View.GONE
        }
    }

    /**
     * Only holds references to the extended row's views for bindCell. It has no bind logic of its
     * own.
     */
    inner class ItemViewHolder(private val binding: ItemExtendedListRowBinding) : RecyclerView.ViewHolder(binding.root) {
        val imageView: ImageView = binding.imageView
        val titleLabel: TextView = binding.tvExtendedListTitle
        val subtitleLabel: TextView = binding.tvExtendedListSubtitle
        val label1: TextView = binding.tvExtendedList1
        val label2: TextView = binding.tvExtendedList2
        val ratingBar: RatingBar = binding.rbExtendedList
        val icon3d: TextView = binding.tvIcon3d
        val iconOne: TextView = binding.tvIconOne
        val iconQuantity: TextView = binding.tvIconQuantity
        val iconLoaned: TextView = binding.tvIconLoaned
        val iconPreOrdered: TextView = binding.tvIconPreOrdered
    }

    inner class ListViewHolder(private val binding: ItemListRowBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The compact list row shows the image, title, subtitle and quantity badge. Unlike
         * bindCell, the badge here is not limited by wishlist mode.
         */
        fun bind(item: CollectionRow) {
            val data = ObjectMapper().readValue(item.jsonString, object : TypeReference<Map<String, Any>>() {})
            val imageURL = data["image_url_1"].asString()
            // The corner radius is 5 here, against 10 in the extended and grid rows, and is
            // applied after CenterInside.
            if (Config.roundImageCorners) {
                Config.glideLoadImage(imageURL, binding.root.context)
                    .transform(CenterInside(), RoundedCorners(5))
                    .into(binding.ivListImage)
            } else {
                Config.glideLoadImage(imageURL, binding.root.context).into(binding.ivListImage)
            }
            binding.tvListTitle.text = Format.cellTitleString(data)
            binding.tvListSubtitle.text = Format.cellSubtitleString(data)
            val quantity = data["quantity"].asInt()
            // Same badge rule as the extended row: shown for 0 or more than 1, hidden for exactly
            // 1.
            if (quantity > 1 || quantity == 0) {
                binding.tvListIconQuantity.text = binding.root.resources.getString(R.string.icon_quantity, quantity)
                binding.tvListIconQuantity.visibility = View.VISIBLE
            } else {
                binding.tvListIconQuantity.visibility = View.GONE
            }
            // Inner class access lets the holder reach the adapter's listener, and adapterPosition
            // is read at touch time.
            binding.root.setOnClickListener {
                listener.itemSelected(adapterPosition)
            }
            binding.root.setOnLongClickListener {
                listener.itemLongTouched(adapterPosition)
                true
            }
        }
    }

    inner class GridViewHolder(private val binding: ItemGridRowBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Grid cells show only the image and the raw "title" value, without the Format helpers.
         */
        fun bind(item: CollectionRow) {
            val data = ObjectMapper().readValue(item.jsonString, object : TypeReference<Map<String, Any>>() {})
            val imageURL = data["image_url_1"].asString()
            if (Config.roundImageCorners) {
                // The rounded corners are applied without CenterInside, unlike the two list
                // layouts.
                Config.glideLoadImage(imageURL, binding.root.context)
                    .transform(RoundedCorners(10))
                    .into(binding.ivGridImage)
            } else {
                Config.glideLoadImage(imageURL, binding.root.context).into(binding.ivGridImage)
            }
            binding.tvGridLayout.text = data["title"].asString()
            binding.root.setOnClickListener {
                listener.itemSelected(adapterPosition)
            }
            binding.root.setOnLongClickListener {
                listener.itemLongTouched(adapterPosition)
                true
            }
        }
    }

    /**
     * Header views are filled by bindHeader in the adapter.
     */
    inner class HeaderViewHolder(private val binding: ItemSectionHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        val titleLabel: TextView = binding.tvHeaderTitle
        val countLabel: TextView = binding.tvSectionCount
    }
}
