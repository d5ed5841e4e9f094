// Stand-in for com.aurelhubert:ahbottomnavigation (2.2.0 is built on the old support library and
// can't link here): one tab's title and icon, as resources or as values.
package com.aurelhubert.ahbottomnavigation

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

class AHBottomNavigationItem {
    private var title = ""
    private var titleRes = 0
    private var drawable: Drawable? = null
    private var drawableRes = 0

    /** Stored only: the stand-in draws every tab in the theme's colours. */
    private var colorRes = 0

    constructor(titleRes: Int, resource: Int, colorRes: Int) {
        this.titleRes = titleRes
        this.drawableRes = resource
        this.colorRes = colorRes
    }

    constructor(title: String, drawable: Drawable?) {
        this.title = title
        this.drawable = drawable
    }

    fun setTitle(title: String) {
        this.title = title
        titleRes = 0
    }

    fun setDrawable(drawableRes: Int) {
        this.drawableRes = drawableRes
        drawable = null
    }

    internal fun getTitle(context: Context): String = if (titleRes != 0) context.getString(titleRes) else title

    internal fun getDrawable(context: Context): Drawable? =
        if (drawableRes != 0) ContextCompat.getDrawable(context, drawableRes) else drawable
}
