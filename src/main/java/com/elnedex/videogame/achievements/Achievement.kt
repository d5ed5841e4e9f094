package com.elnedex.videogame.achievements

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import com.google.android.material.color.MaterialColors
import com.elnedex.videogame.R
import com.elnedex.videogame.helper.asBool
import com.elnedex.videogame.helper.asInt
import com.elnedex.videogame.helper.asIntMap
import com.elnedex.videogame.helper.asString

/***
 * Represents an achievement built from its raw map data
 */
class Achievement(data: Map<String, Any?>, context: Context) {
    /**
     * PROGRESS only when the "progress" flag is true; the adapter uses this to pick the row layout
     * and view holder.
     */
    var type: AchievementRowType =
        getAchievementRowType(data["progress"].asBool())
    var image: String = data["image"].asString()
    var title: String = data["title"].asString()
    var description: String = data["description"].asString()
    /**
     * Built once per achievement, in the constructor, so the border colour from the data is fixed
     * for this object's lifetime.
     */
    var background: GradientDrawable = borderView(data["border"].asIntMap(), context)
    var itemCount: Int = data["count"].asInt()
    var id: String = data["id"].asString()

    /***
     * An enum representing the different types of achievement data classes
     */
    enum class AchievementRowType {
        SIMPLE, //Achievements with no progress
        PROGRESS //Achievements that track progress
    }

    /***
     * Converts a boolean to its corresponding AchievementRowType enum
     */
    private fun getAchievementRowType(progress: Boolean): AchievementRowType {
        return if (progress) {
            AchievementRowType.PROGRESS
        } else {
            AchievementRowType.SIMPLE
        }
    }

    /***
     * Converts the border color and a context to a GradientDrawable
     */
    private fun borderView(
        border: Map<String, Int?>,
        context: Context
    ): GradientDrawable {
        val red = border["red"].asInt()
        val green = border["green"].asInt()
        val blue = border["blue"].asInt()
        val gradientDrawable = GradientDrawable()
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // The fill comes from the cellBackground theme attribute of the given context; black is
        // used if the theme does not define it.
        gradientDrawable.setColor(
            MaterialColors.getColor(
                context,
                R.attr.cellBackground,
                Color.BLACK
            )
        )
        // Width 4 is in pixels. Each channel is expected to be 0–255, e.g. 255, 215, 0 gives
        // opaque 0xFFFFD700.
        gradientDrawable.setStroke(4, Color.rgb(red, green, blue))
        return gradientDrawable
    }
}
