/*
 * Fills a RecyclerView with two kinds of rows from one list of CollectionSelectRow. A FOOTER row
 * becomes a footer view with nothing bound, and every other row type becomes an image-and-title
 * row. getItemViewType returns a layout id, onCreateViewHolder picks the binding from that id, and
 * onBindViewHolder fills only the image rows. A tap on an image row passes that row to the
 * CollectionSelectListener.
 */
package com.elnedex.videogame.login

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemCollectionSelectFooterBinding
import com.elnedex.videogame.databinding.ItemLeftImageRowBinding
import com.elnedex.videogame.helper.CollectionSelectRow
import com.elnedex.videogame.helper.RowType

/**
 * The collections to pick from, each with its icon (drawable "ic_" + iconName), and a footer row.
 */
class CollectionSelectAdapter(
    val rows: MutableList<CollectionSelectRow>,
    val listener: CollectionSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The view type is a layout resource id, so it also picks the layout to inflate.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == R.layout.item_collection_select_footer) {
            // The footer is inflated but never bound, so it shows exactly what its XML layout
            // holds.
            FooterViewHolder(ItemCollectionSelectFooterBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        } else {
            ImageViewHolder(ItemLeftImageRowBinding.inflate(LayoutInflater.from(parent.context), parent, false))
        }

    override fun getItemViewType(position: Int): Int =
        when (rows[position].rowType) {
            // Layout ids used as view types stay distinct without a separate set of constants.
            // Every rowType other than FOOTER ends up as an image row.
            RowType.FOOTER -> R.layout.item_collection_select_footer
            else -> R.layout.item_left_image_row
        }

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders fall through here because they have nothing to fill.
        if (holder is ImageViewHolder) {
            holder.bind(rows[position])
        }
    }

    inner class ImageViewHolder(private val binding: ItemLeftImageRowBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(row: CollectionSelectRow) {
            val context = binding.root.context
            binding.tvTitleCollectionSelect.text = row.displayName
            // getIdentifier returns 0 for a collection without an icon, which leaves the image empty.
            binding.ivCollectionSelect.setImageResource(
                context.resources.getIdentifier("ic_" + row.iconName, "drawable", context.packageName)
            )
            // The click handler is replaced on each bind, so a recycled holder reports the row it
            // currently shows and not an older one.
            itemView.setOnClickListener {
                listener.itemSelected(row)
            }
        }
    }

    inner class FooterViewHolder(binding: ItemCollectionSelectFooterBinding) :
        RecyclerView.ViewHolder(binding.root)
}
