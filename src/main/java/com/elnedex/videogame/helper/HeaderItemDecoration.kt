/*
 * Keeps one section header pinned over the top of a list. On each draw pass, onDrawOver takes the
 * adapter position of the top visible child, walks back with isHeader to find its header, and
 * binds and measures that header once, caching it in currentHeader. It then finds the child
 * crossing the header's bottom edge; when that child is a header, the pinned header is drawn
 * shifted up by the overlap. Any layout change clears the cache, so the next pass rebinds the
 * header.
 */
package com.elnedex.videogame.helper

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Draws the header of the section at the top of the list over the first rows, so it stays in
 * place while its rows scroll, and pushes it up when the next header arrives.
 */
class HeaderItemDecoration(
    recyclerView: RecyclerView,
    private val isHeader: (itemPosition: Int) -> Boolean
) : RecyclerView.ItemDecoration() {

    /**
     * The header's adapter position and its bound holder, reused while both position and view type
     * still match.
     */
    private var currentHeader: Pair<Int, RecyclerView.ViewHolder>? = null

    init {
        // A new layout (e.g. after the list changed) makes the cached header view stale.
        recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> currentHeader = null }
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val topChild = parent.getChildAt(0) ?: return
        val topChildPosition = parent.getChildAdapterPosition(topChild)
        if (topChildPosition == RecyclerView.NO_POSITION) return

        val headerView = getHeaderViewForItem(topChildPosition, parent) ?: return
        // The header is laid out from y 0, so its bottom plus the list's top padding is the line
        // that the next row meets.
        val contactPoint = headerView.bottom + parent.paddingTop
        val childInContact = getChildInContact(parent, contactPoint) ?: run {
            drawHeader(c, headerView, 0f)
            return
        }
        val contactPosition = parent.getChildAdapterPosition(childInContact)
        if (contactPosition != RecyclerView.NO_POSITION && isHeader(contactPosition)) {
            // Example: with a 48 px header and the next header's top at 30, the offset is -18, so
            // the pinned header's bottom meets the incoming header's top.
            drawHeader(c, headerView, (childInContact.top - headerView.height).toFloat())
        } else {
            drawHeader(c, headerView, 0f)
        }
    }

    private fun getHeaderViewForItem(itemPosition: Int, parent: RecyclerView): View? {
        val adapter = parent.adapter ?: return null
        val headerPosition = getHeaderPositionForItem(itemPosition)
        if (headerPosition == RecyclerView.NO_POSITION) return null
        val headerType = adapter.getItemViewType(headerPosition)
        // The same header keeps its bound view holder.
        currentHeader?.let { (position, holder) ->
            if (position == headerPosition && holder.itemViewType == headerType) return holder.itemView
        }
        // The holder is made and bound by calling the adapter directly, outside the list's
        // recycling, so it is never attached as a child.
        val headerHolder = adapter.createViewHolder(parent, headerType)
        adapter.onBindViewHolder(headerHolder, headerPosition)
        fixLayoutSize(parent, headerHolder.itemView)
        currentHeader = headerPosition to headerHolder
        return headerHolder.itemView
    }

    private fun drawHeader(c: Canvas, header: View, offset: Float) {
        c.save()
        c.translate(0f, offset)
        header.draw(c)
        c.restore()
    }

    private fun getChildInContact(parent: RecyclerView, contactPoint: Int): View? {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            // A child whose bottom falls exactly on the contact point does not count; the first
            // match in child order wins.
            if (child.bottom > contactPoint && child.top <= contactPoint) {
                return child
            }
        }
        return null
    }

    private fun getHeaderPositionForItem(itemPosition: Int): Int {
        var position = itemPosition
        // An item that is itself a header returns its own position; with no header at or above it,
        // nothing is drawn. This walk runs on every draw pass, before the cache is checked.
        while (position >= 0) {
            if (isHeader(position)) return position
            position--
        }
        return RecyclerView.NO_POSITION
    }

    /** Measures and lays out the header at the list's width, as it is not a child of the list. */
    private fun fixLayoutSize(parent: ViewGroup, view: View) {
        val widthSpec = View.MeasureSpec.makeMeasureSpec(parent.width, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.UNSPECIFIED)
        // Example: a 1080 px list with 16 px padding on each side gives a match-parent header
        // exactly 1048 px.
        val childWidthSpec = ViewGroup.getChildMeasureSpec(
            widthSpec, parent.paddingLeft + parent.paddingRight, view.layoutParams?.width ?: ViewGroup.LayoutParams.MATCH_PARENT
        )
        val childHeightSpec = ViewGroup.getChildMeasureSpec(
            heightSpec, parent.paddingTop + parent.paddingBottom, view.layoutParams?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT
        )
        view.measure(childWidthSpec, childHeightSpec)
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
    }
}
