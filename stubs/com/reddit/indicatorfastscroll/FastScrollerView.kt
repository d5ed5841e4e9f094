// Stand-in for com.reddit:indicator-fast-scroll (not served here): a vertical index bar that
// lists the indicators of a RecyclerView's rows and scrolls the list to the touched one.
package com.reddit.indicatorfastscroll

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * Keeps one child TextView per distinct indicator, in adapter order, and maps a touch to whichever
 * child's vertical bounds hold it, then to that indicator's first adapter position; only text
 * indicators exist here, whereas the library can also draw icon indicators.
 */
class FastScrollerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    interface ItemIndicatorSelectedCallback {
        fun onItemIndicatorSelected(indicator: FastScrollItemIndicator, indicatorCenterY: Int, itemPosition: Int)
    }

    val itemIndicatorSelectedCallbacks: MutableList<ItemIndicatorSelectedCallback> = ArrayList()

    private var recyclerView: RecyclerView? = null
    private var getItemIndicator: (Int) -> FastScrollItemIndicator? = { null }

    /** Each shown indicator with the first adapter position that gives it. */
    private val itemIndicatorsWithPositions = ArrayList<Pair<FastScrollItemIndicator, Int>>()
    private var lastSelectedPosition: Int? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
    }

    /**
     * Reads an indicator for every adapter position (null leaves that row out; repeats keep their
     * first position) and rebuilds the bar whenever the adapter's data changes.
     */
    fun setupWithRecyclerView(recyclerView: RecyclerView, getItemIndicator: (Int) -> FastScrollItemIndicator?) {
        this.recyclerView = recyclerView
        this.getItemIndicator = getItemIndicator
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = bindItemIndicatorViews()
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = onChanged()
            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) = onChanged()
        })
        bindItemIndicatorViews()
    }

    private fun bindItemIndicatorViews() {
        val itemCount = recyclerView?.adapter?.itemCount ?: 0
        itemIndicatorsWithPositions.clear()
        (0 until itemCount).forEach { position ->
            val indicator = getItemIndicator(position)
            if (indicator != null && itemIndicatorsWithPositions.none { it.first == indicator }) {
                itemIndicatorsWithPositions += indicator to position
            }
        }
        removeAllViews()
        itemIndicatorsWithPositions.forEach { (indicator, _) ->
            addView(TextView(context).apply {
                text = (indicator as FastScrollItemIndicator.Text).text
                gravity = Gravity.CENTER
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                // Text size and padding are fixed here (the padding in raw pixels), unlike the
                // library, which takes the indicators' text appearance and padding from its styled
                // attributes.
                setPadding(8, 2, 8, 2)
            }, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = (0 until childCount).firstOrNull {
                    val child = getChildAt(it)
                    event.y >= child.top && event.y < child.bottom
                }
                if (index != null) {
                    val (indicator, position) = itemIndicatorsWithPositions[index]
                    if (position != lastSelectedPosition) {
                        lastSelectedPosition = position
                        val child = getChildAt(index)
                        recyclerView?.scrollToPosition(position)
                        itemIndicatorSelectedCallbacks.forEach {
                            it.onItemIndicatorSelected(indicator, (child.top + child.bottom) / 2, position)
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> lastSelectedPosition = null
        }
        return true
    }
}
