/*
 * Backs a RecyclerView that lists custom fields as editable rows, plus a separate add row.
 * getItemViewType returns a layout id, and onCreateViewHolder branches on that id to pick the
 * binding and holder class. onBindViewHolder wires taps on each row to the
 * CustomizeFieldsTouchListener. onItemMove reorders both the adapter's items and the shared
 * Config.workingFieldItems, so the two lists must stay index-aligned. The row at position 0 gets
 * no edit or delete action.
 */
package com.elnedex.videogame.customcollection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ListItemAddBinding
import com.elnedex.videogame.databinding.ListItemEditCustomBinding
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.EditCustomRow
import com.elnedex.videogame.helper.EditCustomRowType
import com.elnedex.videogame.helper.FieldItem

import java.util.Collections

class CustomizeFieldsAdapter(val items: MutableList<EditCustomRow>, val context: Context, val listener: CustomizeFieldsTouchListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        if (viewType == R.layout.list_item_add) {
            val binding = ListItemAddBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = AddViewHolder(binding)
        } else {
            val binding = ListItemEditCustomBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            viewHolder = EditViewHolder(binding)
        }
        return viewHolder
    }

    override fun getItemCount() = items.size

    /**
     * The layout resource id serves as the view type, so ADD_CELL rows map to list_item_add and
     * every other type maps to the edit layout.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            EditCustomRowType.ADD_CELL -> {
                R.layout.list_item_add
            }
            else -> {
                R.layout.list_item_edit_custom
            }
        }
    }

    /**
     * Rows other than ADD_CELL must carry a non-null field, or the !! in the else branch throws.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        when (items[position].type) {
            EditCustomRowType.ADD_CELL -> {
                (holder as AddViewHolder).bind()
            }
            else -> {
                (holder as EditViewHolder).bind(items[position].field!!)
            }
        }
    }

    /**
     * Bubbles the item one slot at a time with adjacent swaps. For example, moving from 1 to 3
     * swaps (1,2) and then (2,3), so the item lands at 3 and the old items at 2 and 3 shift up one
     * place.
     */
    fun onItemMove(fromPosition: Int, toPosition: Int) {

        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) Collections.swap(items, i, i + 1)
        } else {
            for (i in fromPosition downTo toPosition + 1) Collections.swap(items, i, i - 1)
        }

        // Repeats the same move in Config.workingFieldItems by removing the item and reinserting
        // it at toPosition, so both lists keep the same order.
        val workingItem = Config.workingFieldItems[fromPosition]
        Config.workingFieldItems.remove(workingItem)
        Config.workingFieldItems.add(toPosition, workingItem)

        // Runs only after both lists are updated, so the view and the listener see the final
        // order.
        this.notifyItemMoved(fromPosition, toPosition)
        listener.itemMoved()
    }

    inner class AddViewHolder(private val binding: ListItemAddBinding)
        : RecyclerView.ViewHolder(binding.root) {

        fun bind() {
            itemView.setOnClickListener {
                listener.addItemSelected()
            }
        }
    }

    inner class EditViewHolder(private val binding: ListItemEditCustomBinding): RecyclerView.ViewHolder(binding.root) {

        fun bind(item: FieldItem) {

            binding.tvTitle.text = item.fieldName

            // Reads the position at bind time. Row 0 gets no edit action, and INVISIBLE hides its
            // delete icon while keeping its space in the layout.
            if (adapterPosition == 0) {
                // A recycled holder may still carry a later row's edit click.
                itemView.setOnClickListener(null)
                binding.deleteImage.visibility = View.INVISIBLE
            } else {
                itemView.setOnClickListener {
                    listener.editItemSelected(item)
                }
                binding.deleteImage.visibility = View.VISIBLE
                binding.deleteImage.setOnClickListener {
                    // adapterPosition is read when the tap happens, so the index reflects any
                    // moves since the row was bound.
                    listener.deleteSelected(adapterPosition)
                }
            }
        }
    }

}
