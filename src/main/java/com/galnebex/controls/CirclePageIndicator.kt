/*
 * Draws one dot per adapter page of the attached ViewPager, filled white for the current page and
 * a grey ring for the others, and redraws whenever a page is selected. The height comes from the
 * dot size and the width from the parent's measure spec.
 */
package com.galnebex.controls

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View

/**
 * A row of dots, one per page of a ViewPager, the current one filled.
 */
class CirclePageIndicator : View {
    private var viewPager: ViewPager? = null
    private val radius = 4 * resources.displayMetrics.density
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.LTGRAY
        style = Paint.Style.STROKE
        strokeWidth = radius / 3
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
        // Each call adds another listener, and none is ever removed.
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidate()
            }
        })
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Fits one dot plus its stroke: at density 2 the radius is 8 and the stroke about 2.67,
        // giving 18 px with no padding.
        val height = (radius * 2 + paddingTop + paddingBottom + strokePaint.strokeWidth).toInt()
        setMeasuredDimension(View.getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                View.resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        if (count == 0) return
        val spacing = radius * 3
        // Dots sit 3 radii apart and the row is centred: width 200, radius 8 and 3 pages give a
        // spacing of 24 and dots at 76, 100 and 124.
        var x = (width - spacing * (count - 1)) / 2f
        val y = height / 2f
        for (i in 0 until count) {
            canvas.drawCircle(x, y, radius, if (i == pager.currentItem) fillPaint else strokePaint)
            x += spacing
        }
    }
}
