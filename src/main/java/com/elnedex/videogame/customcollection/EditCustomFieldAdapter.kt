package com.elnedex.videogame.customcollection

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemEditTextBinding
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import com.elnedex.videogame.databinding.ItemSimpleTextHeaderBinding
import com.elnedex.videogame.helper.EditCustomFieldRow
import com.elnedex.videogame.helper.RowType

/**
 * Rows of the edit field screen: section headers, the name box, the field's type row and, for
 * rows that carry a style, the style row. Layout ids double as view types.
 */
class EditCustomFieldAdapter(val items: MutableList<EditCustomFieldRow>, val listener: EditCustomFieldTouchListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            R.layout.item_simple_text_header -> HeaderViewHolder(ItemSimpleTextHeaderBinding.inflate(inflater, parent, false))
            R.layout.item_edit_text -> EditTextViewHolder(ItemEditTextBinding.inflate(inflater, parent, false))
            else -> DetailViewHolder(ItemRightDetailBinding.inflate(inflater, parent, false))
        }
    }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int): Int {
        return when (items[position].type) {
            RowType.HEADER -> R.layout.item_simple_text_header
            RowType.EDIT_TEXT_CELL -> R.layout.item_edit_text
            else -> R.layout.item_right_detail
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val row = items[position]
        when (holder) {
            is HeaderViewHolder -> holder.bind(row.string ?: "")
            is EditTextViewHolder -> holder.bind(row.string ?: "")
            is DetailViewHolder -> holder.bind(row)
        }
    }

    class HeaderViewHolder(private val binding: ItemSimpleTextHeaderBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(title: String) {
            binding.tvHeader.text = title
        }
    }

    inner class EditTextViewHolder(private val binding: ItemEditTextBinding) : RecyclerView.ViewHolder(binding.root) {
        init {
            // Every edit goes straight to the listener, which keeps the name on the field.
            binding.edittext.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    listener.nameChanged(s.toString())
                }
            })
        }

        fun bind(name: String) {
            binding.edittext.setText(name)
        }
    }

    /**
     * A row without a style shows the field's type and opens the type list; a row with a style
     * (possibly empty) shows it and opens the style list.
     */
    inner class DetailViewHolder(private val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(row: EditCustomFieldRow) {
            if (row.style == null) {
                binding.tvTitleItemRightDetail.text = row.field?.fieldType ?: ""
                binding.tvDetailItemRightDetail.text = ""
                binding.root.setOnClickListener { listener.typeSelected() }
            } else {
                binding.tvTitleItemRightDetail.text = "Style"
                binding.tvDetailItemRightDetail.text = row.style
                binding.root.setOnClickListener { listener.styleSelected() }
            }
        }
    }
}
