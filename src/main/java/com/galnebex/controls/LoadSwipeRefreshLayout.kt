/*
 * A SwipeRefreshLayout that adds load-more paging, alongside pull-to-refresh, to a RecyclerView
 * backed by a QuickRecycleViewAdapter. Setup order matters: call setLoadType and setCanLoad(true)
 * before setAdapter, because setAdapter returns early when loading is off and picks the footer
 * layout from the load type. setAdapter attaches a scroll listener that, on reaching the bottom,
 * calls setLoading(true) and then LoadListener.onLoadMore. The caller ends the cycle with
 * setLoading(false), which stops the animation and removes the footer. Refreshing and loading
 * exclude each other: each setter refuses to start while the other is active, and when refresh is
 * allowed the pull gesture is disabled during a load.
 */
package com.galnebex.controls

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.adapter.ISelectable
import com.galnebex.R
import com.tt.whorlviewlibrary.WhorlView

class LoadSwipeRefreshLayout : SwipeRefreshLayout {
    /**
     * Set only by setAdapter; setCanLoad skips footer changes while it is null.
     */
    private var adapter: QuickRecycleViewAdapter<out ISelectable>? = null
    private var loadListener: LoadListener? = null
    private var canLoadValue: Boolean = false
    private var loadingValue: Boolean = false
    private var canRefreshValue: Boolean = false
    // Property forms of setCanLoad, setLoading and setCanRefresh, for callers that assign them.
    var canLoad: Boolean
        get() = canLoadValue
        @JvmName("assignCanLoad") set(value) = setCanLoad(value)
    var loading: Boolean
        /**
         * JvmName keeps this getter from clashing with getLoading() below; the assign* setter
         * names likewise avoid setCanLoad, setLoading and setCanRefresh.
         */
        @JvmName("loadingValue") get() = loadingValue
        @JvmName("assignLoading") set(value) = setLoading(value)
    var canRefresh: Boolean
        get() = canRefreshValue
        @JvmName("assignCanRefresh") set(value) = setCanRefresh(value)
    /**
     * The single footer inflated by setAdapter; every add checks footerViewSize first, so it is
     * never added twice.
     */
    private var footerView: View? = null
    /**
     * Assigned only for the MANUAL_LOAD footer.
     */
    var tvTips: TextView? = null
    /**
     * Assigned for AUTO_LOAD and MANUAL_LOAD footers; with USE_PICTURE it stays null and
     * startLoading and stopLoading do nothing.
     */
    var whorlView: WhorlView? = null
    private var loadType = LoadType.AUTO_LOAD

    constructor(context: Context) : super(context) {
        setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark, android.R.color.holo_red_dark, android.R.color.holo_purple)
        // Pull-to-refresh stays off until setCanRefresh(true).
        isEnabled = false
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setColorSchemeResources(android.R.color.holo_orange_dark, android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark, android.R.color.holo_red_dark, android.R.color.holo_purple)
        isEnabled = false
    }

    fun startLoading() {
        whorlView?.start()
    }

    fun stopLoading() {
        whorlView?.stop()
    }

    fun setLoadType(loadType: LoadType) {
        this.loadType = loadType
    }

    /**
     * 设置是否可加载
     *
     * @param canLoad
     */
    fun setCanLoad(canLoad: Boolean) {
        this.canLoadValue = canLoad
        // Keeps the footer in step with the flag: it is removed when loading is turned off and
        // re-added when it is turned on, but only once an adapter is attached.
        if (adapter != null) {
            if (!canLoad) {
                val count = adapter?.adapterManager?.headerFooterHelper?.footerViewSize!!
                if (count > 0) {
                    adapter?.removeFooterView(footerView)
                }
            } else {
                val count = adapter?.adapterManager?.headerFooterHelper?.footerViewSize!!
                if (count == 0) {
                    adapter?.addFooterView(footerView)
                }
            }
        }
    }

    /**
     * 设置当前是否可刷新
     *
     * @param canRefresh
     */
    fun setCanRefresh(canRefresh: Boolean) {
        this.canRefreshValue = canRefresh
        // Enables or disables the pull gesture directly; setLoading may switch it off again while
        // a load runs.
        isEnabled = canRefresh
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Ignored during a load, so a refresh cannot start while the footer is loading.
        if (loading)
            return
        super.setRefreshing(refreshing)
    }

    /**
     * 设置加载状态
     *
     * @param loading
     */
    fun setLoading(loading: Boolean) {
        // Ignored while refreshing or when loading is off; otherwise the adapter must already be
        // set, because footerViewSize is force-unwrapped.
        if (isRefreshing || !canLoad) {
            return
        }
        this.loadingValue = loading
        // Example: with canRefresh true, setLoading(true) disables the pull gesture and
        // setLoading(false) enables it again; with canRefresh false, the enabled state is left
        // untouched.
        if (canRefresh) {
            isEnabled = !loading
        }
        if (!loading) {
            stopLoading()
            val count = adapter?.adapterManager?.headerFooterHelper?.footerViewSize!!
            if (count > 0) {
                adapter?.removeFooterView(footerView)
            }
        } else {
            startLoading()
            val count = adapter?.adapterManager?.headerFooterHelper?.footerViewSize!!
            if (count == 0) {
                adapter?.addFooterView(footerView)
            }
        }
    }

    /**
     * 配置并加上刷新事件监听
     *
     * @param adapter
     * @param recyclerview
     */
    fun setAdapter(adapter: QuickRecycleViewAdapter<out ISelectable>, recyclerview: RecyclerView) {
        // When loading is off, no adapter is stored, no footer is made and no scroll listener is
        // attached.
        if (!canLoad) {
            return
        }
        this.adapter = adapter
        when (loadType) {
            LoadType.MANUAL_LOAD -> {
                footerView = LayoutInflater.from(context).inflate(R.layout.foot_loading, null, false)
                tvTips = footerView?.findViewById(R.id.loadmore) as TextView
                whorlView = footerView?.findViewById(R.id.whorl) as WhorlView
            }
            LoadType.USE_PICTURE -> {
                footerView = LayoutInflater.from(context).inflate(R.layout.footer_use_pic, null, false)
                val iv = footerView!!.findViewById(R.id.iv_user_pic) as ImageView
                // USE_PICTURE runs a frame animation on the image's background; it starts here and
                // is not tied to startLoading or stopLoading.
                iv.setBackgroundResource(R.drawable.anim_list)
                val anim = iv.background as AnimationDrawable
                anim.start()
            }
            else -> {
                //自动加载
                footerView = LayoutInflater.from(context).inflate(R.layout.footer_auto_loading, null, false)
                whorlView = footerView?.findViewById(R.id.whorl) as WhorlView
            }
        }
        // Added unconditionally, so the footer is visible from the start, whatever the loading
        // flag is.
        adapter.addFooterView(footerView)

        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Example: the user stops at the very end of a list taller than the screen, so
                // canScrollVertically(1) is false and canScrollVertically(-1) is true, and a load
                // starts unless one is running or a refresh is in progress; a list that fits on
                // screen never triggers a load.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!recyclerView.canScrollVertically(1)) {
                        if (recyclerView.canScrollVertically(-1)) {
                            if (canLoad) {
                                if (!isRefreshing && !loading) {
                                    setLoading(true)
                                    loadListener?.onLoadMore()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Plain getter for Java callers; it returns the same value as the loading property.
     */
    fun getLoading(): Boolean {
        return loading
    }

    fun setLoadListener(loadListener: LoadListener) {
        this.loadListener = loadListener
    }

    /**
     * Declared as a fun interface, so a lambda can be passed to setLoadListener.
     */
    fun interface LoadListener {
        fun onLoadMore()
    }
}
