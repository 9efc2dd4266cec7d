/*
 * Builds one ImageView per ad on demand, stretched to fill the page and loaded through Glide, and
 * removes it when the pager drops that page; the single listener set through setOnADClickListener
 * receives the tapped ad's index into ads.
 */
package com.galnebex.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.galnebex.bean.HomeAD

/**
 * One full-size image per ad; a tap reports the ad's position to the listener.
 */
class HomeAdPagerAdapter(private val context: Context, private val ads: List<HomeAD>) : PagerAdapter() {
    /**
     * Null until set; taps made before then are ignored.
     */
    private var listener: OnAdClickListener? = null

    fun setOnADClickListener(listener: OnAdClickListener) {
        this.listener = listener
    }

    override fun getCount(): Int = ads.size

    /**
     * instantiateItem returns the view itself as the page key, so a match is a matter of identity.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // The position is captured per page, while the listener is read only at tap time, so a
        // listener set later still receives taps.
        imageView.setOnClickListener { listener?.onAdClick(position) }
        Glide.with(context).load(ads[position].img).into(imageView)
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return imageView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    interface OnAdClickListener {
        fun onAdClick(position: Int)
    }
}
