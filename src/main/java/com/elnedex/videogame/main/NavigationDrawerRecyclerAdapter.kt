/*
 * Turns a list of MenuDrawerRow into three kinds of drawer rows by each row's type: HEADER and
 * FOOTER get their own layouts, and every other type gets a title-and-detail row. getItemViewType
 * returns a layout id, onCreateViewHolder matches that id to a binding, and onBindViewHolder
 * matches on the holder class to fill it. Only the title-and-detail rows take taps, and each tap
 * passes the row's id to the MenuTouchListener.
 */
package com.elnedex.videogame.main

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemGroupHeaderBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.databinding.MenuDrawerFooterBinding
import com.elnedex.videogame.helper.MenuDrawerRow
import com.elnedex.videogame.helper.RowType

/**
 * The side drawer's rows from the menu_drawer_*.json assets: section headers, a footer and text rows
 * whose tap hands the row's id to MainActivity.menuItemSelected.
 */
class NavigationDrawerRecyclerAdapter(
    private val rows: List<MenuDrawerRow>,
    private val listener: MenuTouchListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The layout id doubles as the view type, so onCreateViewHolder must recognise the same three
     * ids. Any type not listed falls back to the title-and-detail row.
     */
    override fun getItemViewType(position: Int): Int =
        when (rows[position].type) {
            RowType.HEADER -> R.layout.item_group_header
            RowType.FOOTER -> R.layout.menu_drawer_footer
            else -> R.layout.item_right_detail
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_group_header -> HeaderViewHolder(ItemGroupHeaderBinding.inflate(inflater, parent, false))
            R.layout.menu_drawer_footer -> FooterViewHolder(MenuDrawerFooterBinding.inflate(inflater, parent, false))
            else -> RowViewHolder(ItemRightDetailBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount(): Int = rows.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = rows[position]
        // Header and footer rows use only the title; their detail and id are ignored.
        when (holder) {
            is HeaderViewHolder -> holder.binding.tvTitleItemGroupedHeader.text = row.title
            is FooterViewHolder -> holder.binding.tvFooter.text = row.title
            is RowViewHolder -> {
                holder.binding.tvTitleItemRightDetail.text = row.title
                holder.binding.tvDetailItemRightDetail.text = row.detail
                // The listener is set on every bind, so a recycled holder reports the id of the
                // row it now shows. Header and footer holders never receive a click listener.
                holder.itemView.setOnClickListener { listener.menuItemSelected(row.id) }
            }
        }
    }

    inner class HeaderViewHolder(val binding: ItemGroupHeaderBinding) : RecyclerView.ViewHolder(binding.root)
    inner class FooterViewHolder(val binding: MenuDrawerFooterBinding) : RecyclerView.ViewHolder(binding.root)
    inner class RowViewHolder(val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root)
}
