/*
 * Draws the flat AudioRow list in two row kinds: HEADER rows show the language, and all other rows
 * show the format and report long presses to the listener. The layout resource id doubles as the
 * view type, so getItemViewType, onCreateViewHolder and onBindViewHolder must compare against the
 * same two ids. items is the activity's own list, read both at bind time and at press time.
 */
package com.elnedex.videogame.infoeditviews.drilldown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemSimpleTextBinding
import com.elnedex.videogame.helper.AudioRow
import com.elnedex.videogame.helper.RowType

class FirstDrillDownAdapter(
    val items: List<AudioRow>,
    val listener: FirstDrillDownTouchListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == R.layout.item_group_header) {

            val binding = ItemGroupHeaderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            HeaderViewHolder(binding)

        } else {

            val binding = ItemSimpleTextBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )

            TextViewHolder(binding)
        }

    /**
     * Any type other than HEADER, not only STRING_CELL, is drawn as a text row.
     */
    override fun getItemViewType(position: Int): Int =
        when (items[position].type) {

            RowType.HEADER -> R.layout.item_group_header

            else -> R.layout.item_simple_text
        }

    override fun getItemCount(): Int =
        items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // Branches on the holder's view type, which getItemViewType chose for this position.
        if (holder.itemViewType == R.layout.item_group_header) {

            (holder as HeaderViewHolder).bind(items[position].language)

        } else {

            (holder as TextViewHolder).bind()
        }
    }

    inner class HeaderViewHolder(private val binding: ItemGroupHeaderBinding) :

        RecyclerView.ViewHolder(binding.root) {

        fun bind(title: String) {

            binding.tvTitleItemGroupedHeader.text = title

            binding.tvTitleItemGroupedHeader.visibility = View.VISIBLE
        }
    }

    inner class TextViewHolder(private val binding: ItemSimpleTextBinding) :

        RecyclerView.ViewHolder(binding.root) {

        /**
         * Reads the row through adapterPosition rather than a bind argument, so a long press
         * reports the row at the holder's current position.
         */
        fun bind() {

            binding.itemSimpleTextTvTitle.text =
                items[adapterPosition].format

            itemView.setOnLongClickListener {

                listener.itemLongTouched(items[adapterPosition])

                // Returning true consumes the long press, so no normal click follows it.
                true
            }
        }
    }
}
