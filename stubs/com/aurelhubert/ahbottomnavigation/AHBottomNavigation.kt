// Stand-in for com.aurelhubert:ahbottomnavigation (2.2.0 is built on the old support library and
// can't link here): a row of tabs (icon, title, badge) that reports taps to its listener.
package com.aurelhubert.ahbottomnavigation

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Keeps items and badge texts in two parallel lists indexed alike and rebuilds every tab view on
 * each change; an unselected tab is only faded, unlike the library, which tints tabs with its
 * accent and inactive colours and can draw a coloured background behind the row.
 */
class AHBottomNavigation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Only ALWAYS_SHOW exists here, unlike the library's TitleState, which also has
     * SHOW_WHEN_ACTIVE, SHOW_WHEN_ACTIVE_FORCE and ALWAYS_HIDE.
     */
    enum class TitleState { ALWAYS_SHOW }

    fun interface OnTabSelectedListener {
        /** Returns false to refuse the change of tab. */
        fun onTabSelected(position: Int, wasSelected: Boolean): Boolean
    }

    private val items = ArrayList<AHBottomNavigationItem>()
    private val notifications = ArrayList<String>()
    private var tabSelectedListener: OnTabSelectedListener? = null
    private var selectedIndex = 0

    /** Stored only: titles always show in the stand-in. */
    private var titleState = TitleState.ALWAYS_SHOW

    init {
        orientation = HORIZONTAL
    }

    val itemsCount: Int
        get() = items.size

    var currentItem: Int
        get() = selectedIndex
        @JvmName("setCurrentItemProperty")
        set(value) = setCurrentItem(value)

    fun addItem(item: AHBottomNavigationItem) {
        items += item
        notifications += ""
        refresh()
    }

    fun removeItemAtIndex(index: Int) {
        items.removeAt(index)
        notifications.removeAt(index)
        if (selectedIndex >= items.size) selectedIndex = 0
        refresh()
    }

    fun getItem(position: Int): AHBottomNavigationItem = items[position]

    fun setTitleState(titleState: TitleState) {
        this.titleState = titleState
        refresh()
    }

    fun setOnTabSelectedListener(tabSelectedListener: OnTabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener
    }

    /** Shows [title] as a badge on the tab at [itemPosition]; an empty title hides it. */
    fun setNotification(title: String, itemPosition: Int) {
        notifications[itemPosition] = title
        refresh()
    }

    /** Selects [position] after asking the listener, which may refuse. */
    fun setCurrentItem(position: Int) {
        if (position !in items.indices) return
        val listener = tabSelectedListener
        if (listener != null && !listener.onTabSelected(position, position == selectedIndex)) return
        selectedIndex = position
        refresh()
    }

    /** Rebuilds the tab views from the items. */
    fun refresh() {
        removeAllViews()
        items.forEachIndexed { index, item ->
            addView(createTabView(item, notifications[index], index == selectedIndex).apply {
                setOnClickListener { setCurrentItem(index) }
            }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    private fun createTabView(item: AHBottomNavigationItem, notification: String, selected: Boolean): View {
        val density = resources.displayMetrics.density
        val icon = ImageView(context).apply { setImageDrawable(item.getDrawable(context)) }
        val badge = TextView(context).apply {
            text = notification
            visibility = if (notification.isEmpty()) GONE else VISIBLE
            setTextColor(Color.WHITE)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
            gravity = Gravity.CENTER
            minWidth = (16 * density).toInt()
            setPadding((4 * density).toInt(), 0, (4 * density).toInt(), 0)
            background = GradientDrawable().apply {
                cornerRadius = 8 * density
                setColor(Color.RED)
            }
        }
        val iconFrame = FrameLayout(context).apply {
            addView(icon, FrameLayout.LayoutParams((24 * density).toInt(), (24 * density).toInt(), Gravity.CENTER))
            addView(badge, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END
            ))
        }
        val title = TextView(context).apply {
            text = item.getTitle(context)
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            maxLines = 1
        }
        return LinearLayout(context).apply {
            orientation = VERTICAL
            gravity = Gravity.CENTER
            setPadding(0, (6 * density).toInt(), 0, (6 * density).toInt())
            addView(iconFrame, LayoutParams((40 * density).toInt(), (28 * density).toInt()))
            addView(title)
            // The chosen tab is drawn at full strength, the others faded.
            alpha = if (selected) 1f else 0.6f
        }
    }
}
