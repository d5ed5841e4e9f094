/*
 * Lists date style labels, each row showing the label beside today's date formatted in that style.
 * Tapping a row hands its label string to the FieldStyleTouchListener passed in.
 */
package com.elnedex.videogame.customcollection

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemRightDetailBinding
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Rows follow the order of items, and the label strings are also the keys that bind switches on.
 */
class FieldStyleAdapter(val items: List<String>, val listener: FieldStyleTouchListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(private val binding: ItemRightDetailBinding) : RecyclerView.ViewHolder(binding.root) {
        @SuppressLint("SetTextI18n")
        fun bind(item: String, listener: FieldStyleTouchListener) {
            binding.tvTitleItemRightDetail.text = item
            // A label other than these three leaves the detail text as it was.
            when (item) {
                "Month and Year" -> {
                    val simpleDateFormat = SimpleDateFormat("MMM yyyy", Locale.getDefault())
                    binding.tvDetailItemRightDetail.text = simpleDateFormat.format(Date())
                }
                "Full" -> {
                    // MEDIUM is the locale's own mid-length date form, so its wording differs by
                    // device locale.
                    val dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                    binding.tvDetailItemRightDetail.text = dateFormat.format(Date())
                }
                "Year" -> {
                    val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
                    binding.tvDetailItemRightDetail.text = simpleDateFormat.format(Date())
                }
            }
            // The listener receives the label itself, not a position.
            binding.root.setOnClickListener {
                listener.itemSelected(item)
            }
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = ItemRightDetailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }
    override fun getItemCount(): Int = items.size
    /**
     * The cast holds because onCreateViewHolder returns only this ViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).bind(items[position], listener)
    }
}
