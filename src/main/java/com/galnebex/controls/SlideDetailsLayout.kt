package com.galnebex.controls

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * Two panels, each the full size of this layout: the front one (first child) and the details one
 * (second child) below it. Pulling up at the bottom of the front panel slides the details in;
 * pulling down at the top of the details slides the front back.
 */
class SlideDetailsLayout : ViewGroup {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var showingDetails = false
    private var downY = 0f

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        val height = View.getDefaultSize(suggestedMinimumHeight, heightMeasureSpec)
        setMeasuredDimension(width, height)
        for (i in 0 until childCount) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until childCount) {
            val top = i * height
            getChildAt(i).layout(0, top, width, top + height)
            getChildAt(i).translationY = if (showingDetails) -height.toFloat() else 0f
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (childCount < 2) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                return if (showingDetails) dy > touchSlop && !canScroll(getChildAt(1), -1)
                else dy < -touchSlop && !canScroll(getChildAt(0), 1)
            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (childCount < 2) return false
        val base = if (showingDetails) -height.toFloat() else 0f
        val offset = Math.max(-height.toFloat(), Math.min(0f, base + event.y - downY))
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> moveTo(offset, false)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // A pull of more than a fifth of the height switches panels; a shorter one springs back.
                if (Math.abs(offset - base) > height / 5) showingDetails = !showingDetails
                moveTo(if (showingDetails) -height.toFloat() else 0f, true)
            }
        }
        return true
    }

    private fun moveTo(offset: Float, animate: Boolean) {
        for (i in 0 until childCount) {
            if (animate) getChildAt(i).animate().translationY(offset).setDuration(250).start()
            else getChildAt(i).translationY = offset
        }
    }

    private fun canScroll(view: View, direction: Int): Boolean {
        if (view.canScrollVertically(direction)) return true
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val child = view.getChildAt(i)
                if (child.visibility == View.VISIBLE && canScroll(child, direction)) return true
            }
        }
        return false
    }
}
