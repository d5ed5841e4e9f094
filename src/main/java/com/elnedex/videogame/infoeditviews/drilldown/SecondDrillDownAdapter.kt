/*
 * Shows each ListRow's string as a single text row and passes that string to the listener on a
 * tap.
 */
package com.elnedex.videogame.infoeditviews.drilldown

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemSimpleTextBinding
import com.elnedex.videogame.helper.ListRow

class SecondDrillDownAdapter(
    val items: List<ListRow>,
    val listener: SecondDrillDownListener
) : RecyclerView.Adapter<SecondDrillDownAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =

        ViewHolder(
            ItemSimpleTextBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )

    override fun getItemCount(): Int =
        items.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(items[position].string)
    }

    inner class ViewHolder(private val binding: ItemSimpleTextBinding) :

        RecyclerView.ViewHolder(binding.root) {

        /**
         * The click listener captures this bind's title and is replaced on every bind, so a
         * recycled row reports its new string.
         */
        fun bind(title: String) {

            itemView.setOnClickListener {
                listener.itemSelected(title)
            }

            binding.itemSimpleTextTvTitle.text = title
        }
    }
}
