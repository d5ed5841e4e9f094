package com.elnedex.videogame.customcollection

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.helper.EditCustomRowType

/**
 * Field rows are dragged up and down with a long press; the Title (row 0) and the add row stay
 * where they are, and no row can be dropped onto their places. There is no swipe.
 */
class SimpleItemTouchHelperCallback(private val adapter: CustomizeFieldsAdapter) : ItemTouchHelper.Callback() {

    override fun isLongPressDragEnabled() = true

    override fun isItemViewSwipeEnabled() = false

    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        val dragFlags = if (isFixed(viewHolder.adapterPosition)) 0 else ItemTouchHelper.UP or ItemTouchHelper.DOWN
        return makeMovementFlags(dragFlags, 0)
    }

    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        if (isFixed(viewHolder.adapterPosition) || isFixed(target.adapterPosition)) return false
        adapter.onItemMove(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}

    private fun isFixed(position: Int): Boolean {
        return position <= 0 || position >= adapter.items.size || adapter.items[position].type == EditCustomRowType.ADD_CELL
    }
}
