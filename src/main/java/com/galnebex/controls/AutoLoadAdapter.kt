/*
 * Wraps another RecyclerView adapter and, while canLoad is true, adds one footer row after its
 * items. All other positions pass to the inner adapter for view creation and binding. The footer
 * layout is chosen by usePicFooter first and then by loadType. In manual mode the footer shows a
 * tips text; tapping it while not loading switches to the spinner and calls the LoadMoreListener.
 * The caller reports progress with setLoading and brings the tips back with showTips.
 */
package com.galnebex.controls

import android.graphics.drawable.AnimationDrawable
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.tt.whorlviewlibrary.WhorlView
import com.galnebex.R

class AutoLoadAdapter(private val mInternalAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>, private var canLoad: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * onCreateViewHolder tells the footer from inner rows by these values.
         */
        private val TYPE_FOOTER = 1
        private val TYPE_ITEM = 2
    }

    private var loading = false
    /**是否使用图片fotter */
    var usePicFooter = false
    lateinit var whorlView: WhorlView
    lateinit var tvTips: TextView
    var loadType = LoadType.AUTO_LOAD
    private var loadMoreListener: LoadMoreListener? = null

    override fun getItemViewType(position: Int): Int {
        // For example, 5 inner items with canLoad give 6 rows, and only position 5 is the footer.
        // Inner rows always report TYPE_ITEM, so the inner adapter's own view types are never
        // asked for.
        if (itemCount - 1 == position && canLoad) {
            return TYPE_FOOTER
        } else {
            return TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_FOOTER) {
            // usePicFooter is checked before loadType and overrides it.
            if (usePicFooter) {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.footer_use_pic, parent, false)
                return FooterViewHolder(v)
            }
            if (loadType == LoadType.AUTO_LOAD) {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.footer_auto_loading, parent, false)
                return FooterViewHolder(v)
            }
            val v = LayoutInflater.from(parent.context).inflate(R.layout.foot_loading, parent, false)
            return FooterViewHolder(v)
        } else {
            return mInternalAdapter.onCreateViewHolder(parent, viewType)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The footer comes after all inner rows, so positions match the inner adapter one-to-one.
        // The footer needs no binding.
        if (getItemViewType(position) != TYPE_FOOTER) {
            mInternalAdapter.onBindViewHolder(holder, position)
        }
    }


    override fun getItemCount(): Int {
        val count = mInternalAdapter.itemCount
        return if (canLoad) count +1 else count
    }

    fun setCanLoad(canLoad: Boolean) {
        this.canLoad = canLoad
        // Adding or removing the footer changes the count and the last row's type, so the whole
        // list is refreshed.
        notifyDataSetChanged()
    }

    fun setLoading(loading: Boolean) {
        // Only the manual footer's click handler reads this flag, to skip taps while a load is
        // running.
        this.loading = loading
    }

    fun setLoadMoreListener(loadMoreListener: LoadMoreListener?) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * tvTips and whorlView are lateinit and are set only when a manual footer holder is created,
     * so this needs that footer to exist first.
     */
    fun showTips(){
      if (loadType == LoadType.MANUAL_LOAD){
          tvTips.visibility = View.VISIBLE
          whorlView.visibility = View.GONE
      }
    }
    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Runs once per footer holder when it is created, not on each bind. Changing usePicFooter
         * or loadType later affects only footers created after the change.
         */
        init {
            if (usePicFooter) {
                val view: ImageView = itemView.findViewById(R.id.iv_user_pic) as ImageView
                view.setBackgroundResource(R.drawable.anim_list)
                val frameAnimation = view.background as AnimationDrawable
                frameAnimation.start()
            } else if (loadType == LoadType.AUTO_LOAD) {
                (itemView.findViewById(R.id.whorl) as WhorlView).start()
            }else{
                // Only this branch sets the adapter-wide fields, so they point to the most
                // recently created manual footer.
                tvTips = itemView.findViewById(R.id.loadmore) as TextView
                whorlView = itemView.findViewById(R.id.whorl) as WhorlView
                whorlView.start()
                tvTips.setOnClickListener {
                 if (!loading){
                     whorlView.visibility = View.VISIBLE
                     tvTips.visibility = View.GONE
                     loadMoreListener?.onLoadMore()
                 }
                }
            }
        }

    }

    interface LoadMoreListener {
        fun onLoadMore()
    }

}
