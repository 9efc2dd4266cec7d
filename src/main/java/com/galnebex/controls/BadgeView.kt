/*
 * Everything is set up in the constructor, which rearranges the view tree: a new FrameLayout takes
 * the target's slot in its parent and holds the target at full size with this TextView pinned
 * top-end above it. Callers set the count through the usual TextView text methods and toggle it
 * with show and hide.
 */
package com.galnebex.controls

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.galnebex.R

/**
 * A small round count shown over the top-end corner of a target view. The target is wrapped in a
 * FrameLayout that takes its place in its parent; the badge starts hidden.
 */
class BadgeView(context: Context, target: View) : TextView(context) {

    init {
        // 4 dp of side padding, converted to pixels using the screen density.
        val padding = (4 * resources.displayMetrics.density).toInt()
        setPadding(padding, 0, padding, 0)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.colorControlsBadge))
            cornerRadius = 8 * resources.displayMetrics.density
        }
        visibility = View.GONE
        val container = FrameLayout(context)
        val parent = target.parent as ViewGroup?
        if (parent != null) {
            // The index and layout params are kept so the wrapper sits exactly where the target
            // was; when the target has no parent, the wrapper is left unattached.
            val index = parent.indexOfChild(target)
            val targetParams = target.layoutParams
            parent.removeView(target)
            parent.addView(container, index, targetParams)
        }
        container.addView(target, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        container.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    fun setBadgeMargin(margin: Int) {
        // Relies on the FrameLayout params given in init; the margin, in pixels, is applied to the
        // top and right.
        val params = layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, margin, margin, 0)
        layoutParams = params
    }

    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}
