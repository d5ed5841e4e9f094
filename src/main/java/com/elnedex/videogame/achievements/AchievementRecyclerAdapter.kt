/*
 * Shows Achievement rows in a RecyclerView using two layouts, one with a progress bar and one
 * without. getItemViewType returns the layout id as the view type, onCreateViewHolder inflates the
 * matching binding, and onBindViewHolder casts to the matching holder. Each bind asks
 * Achievements.achievementAlreadyEarned for the item's id. Earned rows get the achievement's own
 * coloured border and a full-colour icon. Unearned rows get a grey background and a greyscale
 * icon, and progress rows also show a bar and a count.
 */
package com.elnedex.videogame.achievements

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.elnedex.videogame.R
import com.elnedex.videogame.databinding.ItemAchievementProgressBinding
import com.elnedex.videogame.databinding.ItemAchievementSimpleBinding
import com.elnedex.videogame.helper.CollectionData

/**
 * items is read by position in both getItemViewType and onBindViewHolder, so both see the same
 * item for a given position.
 */
class AchievementRecyclerAdapter(val items: List<Achievement>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The view type is a layout resource id. Any value other than the progress layout falls to
        // the simple holder, matching the else branch of getItemViewType.
        return when (viewType) {
            R.layout.item_achievement_progress -> ProgressViewHolder( //Item has progress
                ItemAchievementProgressBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
            else -> SimpleViewHolder( //Item doesn't have progress
                ItemAchievementSimpleBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /***
     * Determines which ViewHolder layout to use based on item type
     */
    override fun getItemViewType(position: Int): Int {
        // For example, an item whose JSON has progress true is PROGRESS, giving
        // R.layout.item_achievement_progress and so a ProgressViewHolder.
        val item = items[position]
        return when (item.type) {
            Achievement.AchievementRowType.PROGRESS -> R.layout.item_achievement_progress
            else -> R.layout.item_achievement_simple
        }
    }

    /***
     * Correctly binds data to relevant view holders
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        // The cast depends on RecyclerView passing a holder created for the view type this
        // position reported. Both methods branch on item.type the same way, so PROGRESS pairs with
        // ProgressViewHolder.
        return when (item.type) {
            Achievement.AchievementRowType.PROGRESS -> {(holder as ProgressViewHolder).bind(items[position])}
            else -> {(holder as SimpleViewHolder).bind(items[position])}
        }
    }

    /***
     * Prepares the grey background for achievements that have not been earned
     */
    fun greyBackground(resources: Resources, context: Context) : GradientDrawable {
        // A new drawable is built on each call, so every unearned row gets its own instance
        // instead of sharing one.
        val drawable = GradientDrawable()
        drawable.shape = GradientDrawable.RECTANGLE
        // The fill comes from a theme attribute with black as the fallback. The stroke uses a
        // colour resource at 4 px, the same width as the earned border built in Achievement.
        drawable.setColor(MaterialColors.getColor(context, R.attr.unearnedAchievementBackgroundColor, Color.BLACK))
        drawable.setStroke(4, ColorStateList.valueOf(resources.getColor(R.color.achievement_unearned_border, null)))
        return drawable
    }

    /***
     * Holds an achievement that tracks progress
     */
    inner class ProgressViewHolder(private val binding: ItemAchievementProgressBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(item: Achievement) {
            //bind data to the UI components
            binding.tvTitleAchievProgress.text = item.title
            binding.tvDescriptionAchievProgress.text = item.description
            val imageDrawable = "@drawable/"+item.image
            // Resolves the image name at runtime in the form "@drawable/<image>" within the app
            // package. For example, an image value of trophy looks up "@drawable/trophy".
            val res: Int = itemView.context.resources.getIdentifier(imageDrawable, null, itemView.context.packageName)
            binding.ivIconAchievProgress.setImageResource(res)
            //Toggle the visibility of progress bar based on achieved status
            val incomplete = !Achievements.achievementAlreadyEarned(item.id)
            if (incomplete) {
                binding.pbAchievProgress.visibility = View.VISIBLE
            } else {
                binding.pbAchievProgress.visibility = View.GONE
            }
            //Toggle the visibility of progress text based on achieved status
            binding.tvProgressAchievProgress.visibility = if (incomplete) {
                View.VISIBLE
            } else {
                View.GONE
            }
            // Only unearned rows compute progress. Earned rows hide the bar and text, so values
            // left over in them are never visible.
            if(incomplete) {
                //calculate the progress values
                binding.pbAchievProgress.max = item.itemCount
                // The wishlist achievement counts wishlist entries. Every other progress
                // achievement counts Achievements.totalItems.
                binding.pbAchievProgress.progress = if(item.id == "saved_5_wishlist_items") {
                    CollectionData.wishlistCount
                } else {
                    Achievements.totalItems
                }
                binding.tvProgressAchievProgress.text = itemView.context.resources.getString(
                    R.string.progress_text,
                    binding.pbAchievProgress.progress,
                    item.itemCount
                )
            }
            //set the background colors based on achieved status
            val matrix = ColorMatrix()
            if(Achievements.achievementAlreadyEarned(item.id)) {
                //achievement is earned, display normally
                matrix.setSaturation(1f)
                binding.ivIconAchievProgress.colorFilter = ColorMatrixColorFilter(matrix)
                // This is the drawable built once in the Achievement constructor, so the same
                // instance is reused each time this item is bound.
                binding.llAchievProgress.background = item.background
                binding.tvTitleAchievProgress.setTextColor(MaterialColors.getColor(itemView, R.attr.primaryTextColor))
                binding.tvDescriptionAchievProgress.setTextColor(MaterialColors.getColor(itemView, R.attr.secondaryTextColor))
            } else {
                //achievement is not earned, display in grey scale
                matrix.setSaturation(0f)
                binding.ivIconAchievProgress.colorFilter = ColorMatrixColorFilter(matrix)
                binding.llAchievProgress.background = greyBackground(itemView.resources, itemView.context)
                binding.tvTitleAchievProgress.setTextColor(itemView.resources.getColor(R.color.achievement_unearned_text, null))
                binding.tvDescriptionAchievProgress.setTextColor(itemView.resources.getColor(R.color.achievement_unearned_text, null))
            }
        }
    }

    /***
     * Holds an achievement that doesn't track progress
     */
    inner class SimpleViewHolder(private val binding: ItemAchievementSimpleBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Follows the same earned and unearned styling as ProgressViewHolder, but has no progress
         * bar or count to fill.
         */
        fun bind(item: Achievement) {
            //bind data to the UI components
            binding.tvTitleAchievSimple.text = item.title
            binding.tvDescriptionAchievSimple.text = item.description
            val imageDrawable = "@drawable/"+item.image
            val res: Int = itemView.context.resources.getIdentifier(imageDrawable, null, itemView.context.packageName)
            binding.ivIconAchievSimple.setImageResource(res)
            val matrix = ColorMatrix()
            // Both branches reset every styled property, so a holder recycled from an earned row
            // shows correctly when reused for an unearned one, and the other way round.
            if(Achievements.achievementAlreadyEarned(item.id)) {
                //achievement is earned, display normally
                matrix.setSaturation(1f)
                binding.ivIconAchievSimple.colorFilter = ColorMatrixColorFilter(matrix)
                binding.llAchievSimple.background = item.background
                binding.tvTitleAchievSimple.setTextColor(MaterialColors.getColor(itemView, R.attr.primaryTextColor))
                binding.tvDescriptionAchievSimple.setTextColor(MaterialColors.getColor(itemView, R.attr.secondaryTextColor))
            } else {
                //achievement is not earned, display in grey scale
                matrix.setSaturation(0f)
                binding.ivIconAchievSimple.colorFilter = ColorMatrixColorFilter(matrix)
                binding.llAchievSimple.background = greyBackground(itemView.resources, itemView.context)
                binding.tvTitleAchievSimple.setTextColor(itemView.resources.getColor(R.color.achievement_unearned_text, null))
                binding.tvDescriptionAchievSimple.setTextColor(itemView.resources.getColor(R.color.achievement_unearned_text, null))
            }
        }
    }
}
