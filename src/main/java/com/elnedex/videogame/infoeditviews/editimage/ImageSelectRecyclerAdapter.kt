/*
 * Binds exactly four image cells straight from workingItem, with no list of its own. Each cell
 * reads "image_url_N", where N is its position plus one, loads it with Config.glideLoadImage and
 * forwards taps and long presses to the listener.
 */
package com.elnedex.videogame.infoeditviews.editimage

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.elnedex.videogame.databinding.ItemImageSelectBinding
import com.elnedex.videogame.helper.Config
import com.elnedex.videogame.helper.asString
import com.elnedex.videogame.helper.workingItem

class ImageSelectRecyclerAdapter(private val listener: ImageSelectListener) : RecyclerView.Adapter<ImageSelectRecyclerAdapter.ImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val binding = ItemImageSelectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        holder.bind()
    }

    override fun getItemCount(): Int {
        // The count stays at four whatever image keys the item has.
        return 4
    }

    inner class ImageViewHolder(private val binding: ItemImageSelectBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {
            val url = workingItem["image_url_${adapterPosition + 1}"].asString()
            Config.glideLoadImage(url, binding.root.context).into(binding.ivCover)
            // The url is captured at bind time, so the cell must be rebound to pass on a changed
            // value.
            binding.ivCover.setOnClickListener { listener.imageSelected(url, adapterPosition) }
            // Returning true consumes the long press, so it does not also fire a click.
            binding.ivCover.setOnLongClickListener { listener.imageLongClick(adapterPosition); true }
        }
    }
}
