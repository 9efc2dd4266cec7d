/*
 * Drives the paging with one Runnable on a main-looper Handler that advances a page and reposts
 * itself. startAutoScroll starts the loop and setInterval restarts it with the new delay.
 * Detaching cancels the loop, and attaching resumes it if it had been started.
 */
package com.galnebex.controls

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * ViewPager that, once started, moves to the next page every interval and wraps from the last page
 * back to the first.
 */
class AutoScrollViewPager : ViewPager {
    private var interval = 3000L
    private var scrolling = false
    private val handler = Handler(Looper.getMainLooper())
    private val next = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            if (count > 1) {
                // Wraps with modulo: with 3 pages, page 2 moves to (2 + 1) % 3 = 0; with one page
                // or none it only waits.
                setCurrentItem((currentItem + 1) % count, true)
            }
            // Reposts even when nothing moved, so pages added later start scrolling without
            // another start call.
            handler.postDelayed(this, interval)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun startAutoScroll() {
        // Removing the pending run first keeps repeated starts from running two loops at once.
        handler.removeCallbacks(next)
        scrolling = true
        handler.postDelayed(next, interval)
    }

    fun setInterval(interval: Long) {
        this.interval = interval
        if (scrolling) startAutoScroll()
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(next)
        super.onDetachedFromWindow()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (scrolling) startAutoScroll()
    }
}
