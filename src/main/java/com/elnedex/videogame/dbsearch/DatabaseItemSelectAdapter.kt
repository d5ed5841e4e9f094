/*
 * Shows a RecyclerView list that mixes section header rows with database item rows, and passes the
 * data map of a tapped item to the listener. getItemViewType turns each row's RowType into a
 * layout resource id. onCreateViewHolder and onBindViewHolder then use that id to choose between
 * the header holder and the item holder. Item cells load one image and up to three text lines,
 * which Config.dbCellData selects.
 */
package com.elnedex.videogame.dbsearch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemDatabaseSearchBinding
import com.elnedex.videogame.databinding.ItemSectionHeaderBinding
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.DbSearchItemSelectRow
import com.elnedex.videogame.helper.Format
import com.elnedex.videogame.helper.RowType
import com.elnedex.videogame.helper.asString

/**
 * Type lookup, binding and click handling all read this list by adapter position, so rows must
 * stay in display order.
 */
class DatabaseItemSelectAdapter(private var items: List<DbSearchItemSelectRow>,
                                val listener: ItemSelectListener
                            ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        LayoutInflater.from(parent.context).run {
            // viewType is the layout id returned by getItemViewType. Any id other than the header
            // layout gets an item cell.
            when (viewType) {
                R.layout.item_section_header -> ItemSectionHeaderBinding.inflate(this, parent, false)
                    .let { HeaderViewHolder(it) }

                else -> ItemDatabaseSearchBinding.inflate(this, parent, false)
                    .let { DatabaseItemViewHolder(it) }
            }
        }

    override fun getItemCount() = items.size
    /**
     * Every RowType other than HEADER is drawn as an item cell.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            RowType.HEADER -> R.layout.item_section_header
            else -> R.layout.item_database_search
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The branch uses itemViewType, so each cast matches the holder that onCreateViewHolder
        // built for that type.
        if (holder.itemViewType == R.layout.item_section_header) {
            (holder as HeaderViewHolder).bind(items[position])
        } else {
            // Only the row's item map reaches the cell. Header fields on the row are not used
            // here.
            onBindItemCell(holder as DatabaseItemViewHolder, items[position].item)
        }
    }

    inner class DatabaseItemViewHolder(val binding: ItemDatabaseSearchBinding) :
        RecyclerView.ViewHolder(binding.root) {
        init {
            // The listener is attached once, when the holder is created. It reads the row through
            // adapterPosition when the click happens, so a recycled holder reports the row it
            // currently shows.
            binding.root.setOnClickListener {
                listener.itemSelected(items[adapterPosition].item)
            }
        }
    }

    class HeaderViewHolder(private val binding: ItemSectionHeaderBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: DbSearchItemSelectRow) {
            binding.tvHeaderTitle.text =
                Format.headerLabel(item.headerTitle, item.field)
            // Header rows in this list never show a section count.
            binding.tvSectionCount.visibility = View.GONE
        }
    }

    private fun onBindItemCell(holder: DatabaseItemViewHolder, item: Map<String, Any?>) {
        // The value under "image_url_1" is converted with asString and loaded into imageView
        // through Config.glideLoadImage.
        item["image_url_1"].asString().let {
            Config.glideLoadImage(it, holder.binding.root.context).into(holder.binding.imageView)
        }

        // Keys 1 to 3 of Config.dbCellData each choose what one text line shows. If a key has no
        // entry, that text view is hidden instead of filled.
        Config.dbCellData[1]?.let {
            holder.binding.textView1.text = Format.detailLabelString(item, it, false)
        } ?: run { holder.binding.textView1.visibility = View.GONE }

        Config.dbCellData[2]?.let {
            holder.binding.textView2.text = Format.detailLabelString(item, it, false)
        } ?: run { holder.binding.textView2.visibility = View.GONE }

        Config.dbCellData[3]?.let {
            holder.binding.textView3.text = Format.detailLabelString(item, it, false)
        } ?: run { holder.binding.textView3.visibility = View.GONE }
    }
}
