/*
 * Lazy-loading base fragment: a subclass's initViews must set rootView, and loadData runs through
 * refresh. A fragment visible at onStart loads once, and each later switch from hidden to shown
 * posts a delayed refresh through a handler that holds the fragment weakly.
 */
package com.galnebex.base

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.lang.ref.WeakReference
import rx.subscriptions.CompositeSubscription

/**
 * Desc:     Fragment 基类
 */

abstract class BaseFragment : Fragment() {
    lateinit var rootView: View
    private var isShown: Boolean = false
    /**
     * Guards only the onStart load; onHiddenChanged refreshes whether or not data was loaded.
     */
    private var loaded = false
    private var handler: FragmentHandler? = null
    val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handler = FragmentHandler(this)
    }

    /**
     * The subclass inflates its layout into rootView before calling this; otherwise reading the
     * lateinit property throws UninitializedPropertyAccessException.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        initViews()
        return rootView
    }

    override fun onStart() {
        super.onStart()
        // A fragment that is visible from the start gets no onHiddenChanged, so it loads here once.
        if (!isHidden && !loaded) refresh()
    }

    fun refresh() {
        loaded = true
        loadData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) {
            isShown = false
            onHidden()
        } else {
            isShown = true
            // Message 1 reaches refresh after 500 ms; it is not cancelled if the fragment is
            // hidden again in between.
            handler?.sendEmptyMessageDelayed(1, 500)
        }
    }

    override fun onDestroyView() {
        if (!subscriptions.isUnsubscribed) {
            // clear leaves the composite usable for subscriptions made after the view is created
            // again.
            subscriptions.clear()
        }
        super.onDestroyView()
    }

    abstract fun initViews()
    abstract fun loadData()

    fun onHidden() {}

    /**
     * A nested class keeps no reference to the outer fragment, and if the fragment has been
     * collected the message is dropped.
     */
    class FragmentHandler(fragment: BaseFragment) : Handler() {
        private val fragmentRef: WeakReference<BaseFragment> = WeakReference(fragment)
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> fragmentRef.get()?.refresh()
            }
        }
    }
}
