/*
 * A SwipeRefreshLayout that adds "load more" to the first ListView or RecyclerView child it finds
 * after layout. For a ListView, a scroll listener adds a footer (inflated per layout and kept in a
 * weak cache) and calls OnLoadMoreListener when scrolling stops at the last item. For a
 * RecyclerView, setAdapter wraps the caller's adapter in AutoLoadAdapter and forwards its change
 * events, and a scroll listener makes the same call at the last position. setLoadingMore sets
 * isLoading and disables the pull gesture, and setRefreshing is ignored while isLoading is true,
 * so a refresh and a load-more never overlap.
 */
package com.galnebex.controls

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.tt.whorlviewlibrary.WhorlView
import com.galnebex.R
import java.lang.ref.WeakReference

class MySwipeRefreshLayout : SwipeRefreshLayout {

    /**
     * Set once to the first matching child and never reset, so a list swapped in later is not
     * picked up.
     */
    private var scrollChild: View? = null

    private var canLoad = false//是否能加载更多
    /**
     * Picks the animated-picture footer; AutoLoadAdapter reads it only when setAdapter runs.
     */
    private var usePicture = false
    private var isLoading = false//是否正在加载更多
    /**
     * The footer now in the ListView; null makes the next inflateFooter fetch one from the cache
     * or inflate one, then add it.
     */
    private var footerView: View? = null
    private var tipsView: TextView? = null
    private var whorlView: WhorlView? = null
    private var autoLoadAdapter: AutoLoadAdapter? = null
    /**
     * Updated on every RecyclerView scroll; used both for the end-of-list check and for the
     * positions notifyMoreFinish refreshes.
     */
    private var lastVisiblePosition = 0

    /**
     * Keyed by layout resource id; weak references let footers that were removed be collected.
     */
    private val footerViewCache = SparseArray<WeakReference<View>>()

    private var loadMoreListener: OnLoadMoreListener? = null
    internal var loadType = LoadType.AUTO_LOAD

    constructor(context: Context) : super(context) {
        initColorScheme()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initColorScheme()
    }

    private fun initColorScheme() {
        setColorSchemeResources(
                android.R.color.holo_orange_dark,
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_red_dark,
                android.R.color.holo_purple)
    }

    /**
     * Runs the child search after every layout; it does nothing once scrollChild is set.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        getChildView()
    }

    //寻找RecyclerView或者ListView
    private fun getChildView() {
        // The first ListView or RecyclerView child is used (child 0 is the refresh spinner). With
        // none, scrollChild stays null, so the lookup repeats on each layout.
        if (scrollChild == null && childCount > 0) {
            val child = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is ListView || it is RecyclerView }
            if (child is ListView) {
                scrollChild = child
                val listView = scrollChild as ListView
                listView.setOnScrollListener(object : AbsListView.OnScrollListener {
                    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                        // Only a scroll that comes to rest with the final position visible counts;
                        // a fling that stops short does nothing.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.lastVisiblePosition == view.count - 1) {
                            // canLoad stays as the caller set it; a refresh only holds the load back.
                            if (isRefreshing) {
                                //在加载过程中不继续加载
                                if (listView.footerViewsCount > 0) {
                                    listView.removeFooterView(footerView)
                                    footerView = null
                                }
                            } else {
                                if (loadMoreListener != null && canLoad && !isLoading && loadType == LoadType.AUTO_LOAD) {
                                    // Set before the callback, so a listener that finishes
                                    // synchronously clears it.
                                    setLoadingMore(true)
                                    loadMoreListener!!.onLoadMore()
                                }
                            }
                        }
                    }

                    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                        // The footer is shown only when the list overflows the screen: 20 items
                        // with 8 visible adds it, 5 items all visible removes it. This runs on
                        // every scroll event, and inflateFooter returns at once while footerView
                        // is set, so the footer is added only once.
                        if ((totalItemCount > visibleItemCount)) {
                            addLoadMoreFooter(listView)
                        } else {
                            //没有数据应该移除footer
                            if (listView.footerViewsCount > 0) {
                                listView.removeFooterView(footerView)
                                footerView = null
                            }
                        }
                    }
                })
            } else if (child is RecyclerView) {
                scrollChild = child
                val rv = scrollChild as RecyclerView
                rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            // Example: itemCount 21 and last visible 20 gives 21 == 21 and
                            // matches. With no adapter set through setAdapter, itemCount is null
                            // and the check never passes.
                            if (lastVisiblePosition + 1 == autoLoadAdapter?.itemCount) {
                                // canLoad stays as the caller set it; a refresh only holds the
                                // load back.
                                if (loadMoreListener != null && canLoad && !isRefreshing && !isLoading && loadType == LoadType.AUTO_LOAD) {
                                    setLoadingMore(true)
                                    loadMoreListener!!.onLoadMore()
                                }
                            }
                        }
                    }

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        // Needs a LinearLayoutManager or a subclass; any other manager makes this
                        // cast throw.
                        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                        lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
                    }
                })
            }
        }
    }

    /**
     * Calls made while loading more are dropped, the delayed call from setFirstRefresh included,
     * so they are not queued.
     */
    override fun setRefreshing(refreshing: Boolean) {
        if (!isLoading) {
            super.setRefreshing(refreshing)
        }
    }

    /**
     * Kept locally for the ListView path and passed to the wrapper for the RecyclerView path.
     */
    fun setCanLoad(canLoad: Boolean) {
        this.canLoad = canLoad
        autoLoadAdapter?.setCanLoad(canLoad)
    }

    //设置加载方式
    fun setLoadType(loadType: LoadType) {
        this.loadType = loadType
        if (autoLoadAdapter != null) {
            autoLoadAdapter!!.loadType = loadType
        }
        // Clearing footerView makes the next ListView scroll inflate the footer for the new mode;
        // inflateFooter first removes the old one through the cache.
        footerView = null
    }

    /**
     * Does nothing while a refresh runs. Disabling the layout stops a pull from starting a refresh
     * during the load.
     */
    fun setLoadingMore(loading: Boolean) {
        if (!this.isRefreshing) {
            isLoading = loading
            isEnabled = !loading
            notifyMoreFinish(loading)
        }
    }

    /**
     * The flag is passed to the wrapper as its loading state. Single-item notifications are sent
     * first, then a full notifyDataSetChanged. With only a ListView there is no wrapper, so the
     * method does nothing.
     */
    fun notifyMoreFinish(hasMore: Boolean) {
        if (autoLoadAdapter != null) {
            autoLoadAdapter!!.setLoading(hasMore)
            if (this.loadType == LoadType.AUTO_LOAD) {
                autoLoadAdapter!!.notifyItemRemoved(lastVisiblePosition)
            } else autoLoadAdapter!!.notifyItemChanged(lastVisiblePosition + 1)
            autoLoadAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * The check runs now; the call 500 ms later goes through setRefreshing, which tests isLoading
     * again.
     */
    fun setFirstRefresh() {
        if (!this.isRefreshing && !isLoading) {
            postDelayed({ setRefreshing(true) }, 500)
        }
    }


    fun setOnLoadMoreListener(loadMoreListener: OnLoadMoreListener?) {
        this.loadMoreListener = loadMoreListener
    }

    /**
     * adapter!! throws on null. loadType and usePicture are copied into the wrapper at this point;
     * later setLoadType calls reach it, later setUsePicture calls do not.
     */
    fun setAdapter(adapter: RecyclerView.Adapter<RecyclerView.ViewHolder>?, recyclerView: RecyclerView) {
        autoLoadAdapter = AutoLoadAdapter(adapter!!, canLoad).apply {
            loadType = this@MySwipeRefreshLayout.loadType
            usePicFooter = usePicture
            setLoadMoreListener(object : AutoLoadAdapter.LoadMoreListener {
                override fun onLoadMore() {
                    // Goes through setLoadingMore, the same as the scroll path, so isLoading and
                    // the pull lock behave the same for both.
                    this@MySwipeRefreshLayout.setLoadingMore(true)
                    this@MySwipeRefreshLayout.loadMoreListener?.onLoadMore()
                }
            })
        }
        //为什么要注册数据观察者？当数据发生变化的时候，要Notify
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Each event from the inner adapter is sent on with the same positions, so inner items
            // map one to one onto the wrapper's leading positions.
            override fun onChanged() {
                autoLoadAdapter?.notifyDataSetChanged()
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                autoLoadAdapter?.notifyItemRangeChanged(positionStart, itemCount)
            }

            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
                autoLoadAdapter?.notifyItemRangeChanged(positionStart, itemCount, payload)
            }

            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                autoLoadAdapter?.notifyItemRangeInserted(positionStart, itemCount)
            }

            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
                autoLoadAdapter?.notifyItemRangeRemoved(positionStart, itemCount)
            }

            override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
                autoLoadAdapter?.notifyItemMoved(fromPosition, toPosition)
            }
        })
        recyclerView.apply {
            // The true flag has the RecyclerView drop the old adapter's views rather than keep
            // them for reuse.
            swapAdapter(autoLoadAdapter, true)
        }
    }

    /**
     * Only acts in MANUAL_LOAD mode: the tap prompt is shown again and the ListView spinner is
     * hidden, ready for the next tap.
     */
    fun setView() {
        if (this.loadType == LoadType.MANUAL_LOAD) {
            if (autoLoadAdapter != null) autoLoadAdapter!!.showTips()
            else {
                tipsView?.visibility = View.VISIBLE
                whorlView?.visibility = View.GONE
            }
        }
    }

    fun setUsePicture(usePicture: Boolean) {
        this.usePicture = usePicture
        footerView = null
    }

    //给ListView的footer赋值
    private fun addLoadMoreFooter(view: ListView) {
        // With canLoad false nothing is added, but a footer that is already there stays.
        if (canLoad) {
            // The picture footer wins over loadType, so a manual tap prompt is never built while
            // usePicture is set.
            if (usePicture) {
                inflateFooter(R.layout.footer_use_pic, view)
            } else {
                if (loadType == LoadType.MANUAL_LOAD) {
                    inflateFooter(R.layout.foot_loading, view)
                    //设置点击事件
                    tipsView = footerView!!.findViewById<View>(R.id.loadmore) as TextView
                    whorlView = footerView!!.findViewById<View>(R.id.whorl) as WhorlView
                    // Swaps the prompt for the spinner, starts it if it is not already turning,
                    // then starts the load the same way the scroll path does.
                    tipsView!!.setOnClickListener {
                        tipsView?.visibility = View.GONE
                        whorlView?.visibility = View.VISIBLE
                        if (!whorlView!!.isCircling) {
                            whorlView!!.start()
                        }
                        setLoadingMore(true)
                        loadMoreListener?.onLoadMore()
                    }
                } else {
                    inflateFooter(R.layout.footer_auto_loading, view)
                }
            }
        }
    }

    private fun inflateFooter(layoutId: Int, view: ListView) {
        val needAdd = footerView == null
        // Footers of another style may still be attached, so every live cached footer is removed
        // before the one for layoutId is added.
        if (needAdd) {
            // 如果存在同一个view不同的布局，那么必须先把别的style控件删掉
            if (view.footerViewsCount > 0) {  // 判断是否已经有Footer了，先判断，再移除
                (0 until footerViewCache.size())
                        .map { footerViewCache.keyAt(it) }
                        .filter { footerViewCache[it] != null && footerViewCache[it].get() != null }
                        .forEach { view.removeFooterView(footerViewCache[it].get()) }
            }
            // A footer cached earlier for this layout is reused if it has not been collected;
            // otherwise a new one is inflated and cached.
            val cacheFooterRef = footerViewCache[layoutId]
            var cacheFooter: View? = null
            if (cacheFooterRef != null) {
                cacheFooter = cacheFooterRef.get()
            }
            footerView = cacheFooter ?: let {
                // Inflated against this layout for its layout params but not attached;
                // addFooterView below attaches it.
                LayoutInflater.from(context).inflate(layoutId, this, false).apply {
                    footerViewCache.append(layoutId, WeakReference(this))
                }
            }
            footerView?.apply {
                // Starts the footer's animation: the spinner for the auto footer, the frame
                // animation for the picture footer. The manual footer starts its spinner only on
                // tap.
                when (layoutId) {
                    R.layout.footer_auto_loading -> {
                        val whorl = findViewById<View>(R.id.whorl) as WhorlView
                        if (!whorl.isCircling) {
                            whorl.start()
                        }
                    }
                    R.layout.footer_use_pic -> {
                        (findViewById<View>(R.id.iv_user_pic) as ImageView).apply {
                            setBackgroundResource(R.drawable.anim_list)
                            (background as AnimationDrawable).start()
                        }
                    }
                }
                view.addFooterView(this)
            }
        }
    }


    /**
     * Called by both the ListView and RecyclerView paths after setLoadingMore(true).
     */
    interface OnLoadMoreListener {
        fun onLoadMore()
    }
}
