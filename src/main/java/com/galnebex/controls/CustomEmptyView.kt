/*
 * A RelativeLayout that lays one inflated placeholder panel over its own content and switches that
 * panel between three states: loading, no data and a refresh prompt. Each set* call first hides
 * every child. It then shows the panel and picks a state based on NetworkUtils.isNetworkConnected,
 * so with no connection setInProgress and setNoData show the refresh prompt instead.
 * setNormalVisible does the reverse: it shows the content children and hides the panel. The view
 * also owns two progress dialogs, built once at construction and starting non-cancelable, which
 * callers show and dismiss separately from the panel.
 */
package com.galnebex.controls

import android.content.Context
import android.os.Build
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.galnebex.R
import com.galnebex.module.AppState
import com.galnebex.utils.NetworkUtils

class CustomEmptyView : RelativeLayout {
    /**
     * Panel inflated from empty_view and added as a child; it stays null only when the view is
     * created in the layout editor.
     */
    private var rootView: View? = null
    private var noDataLayout: RelativeLayout? = null
    private var refreshLayout: RelativeLayout? = null
    private lateinit var refreshButton: Button
    private var loadLayout: RelativeLayout? = null
    private lateinit var uploadDialog: SizedDialog
    private lateinit var smallLoadDialog: SizedDialog
    /**
     * Called by the refresh button; when it is null, the button only shows a no_data toast.
     */
    var refreshListener: RefreshListener? = null
        /**
         * JvmName keeps this setter from clashing on the JVM with setRefreshListener below.
         */
        @JvmName("assignRefreshListener") set

    constructor(context: Context) : super(context) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initViews()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initViews()
    }

    /**
     * Shared by every constructor; builds the panel and both dialogs, then hides what has been
     * added so far (the panel), so nothing shows until a set* method is called.
     */
    private fun initViews() {
        if (isInEditMode) {
            return
        }
        // attachToRoot is false, so the panel is attached explicitly by addView below.
        rootView = LayoutInflater.from(context).inflate(R.layout.empty_view, this, false)
        noDataLayout = rootView!!.findViewById(R.id.layout_empty_view_nodata) as RelativeLayout
        loadLayout = rootView!!.findViewById(R.id.layout_empty_view_load) as RelativeLayout
        refreshLayout = rootView!!.findViewById(R.id.layout_empty_view_refresh) as RelativeLayout
        refreshButton = rootView!!.findViewById(R.id.btn_empty_view_refresh) as Button
        addView(rootView)

        refreshButton.setOnClickListener {
            if (refreshListener != null) {
                refreshListener?.onRefresh()
            } else {
                Toast.makeText(context, R.string.no_data, Toast.LENGTH_SHORT).show()
            }
        }
        // Width is AppState.screenWidth divided by 2.5 and truncated, e.g. 1080 gives 432.
        uploadDialog = SizedDialog(context, (AppState.screenWidth / 2.5).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT,
                R.layout.dialog_upload_load, R.style.CustomProgressDialog, Gravity.CENTER)
        val progressBar = uploadDialog.findViewById(R.id.pb_loading) as ProgressBar
        smallLoadDialog = SizedDialog(context, R.layout.dialog_small_progressbar, R.style.CustomProgressDialog)
        val smallProgressBar = smallLoadDialog.findViewById(R.id.pb_empty_view_small_load) as ProgressBar

        // On API 23 and above, both progress bars get frame-based loading drawables in place of
        // the ones in their layouts.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            progressBar.indeterminateDrawable = ContextCompat.getDrawable(context,
                    R.drawable.frame_white_loading_compatible)
            smallProgressBar.indeterminateDrawable = ContextCompat.getDrawable(context,
                    R.drawable.frame_loading_compatible)
        }
        uploadDialog.setCancelable(false)
        uploadDialog.setCanceledOnTouchOutside(false)
        smallLoadDialog.setCancelable(false)
        smallLoadDialog.setCancelable(false)
        hideAllChildren()
    }

    /**
     * 显示请求中View
     */
    fun setInProgress() {
        // Hiding every child also hides the host's content; only the panel is then made visible
        // again.
        hideAllChildren()
        rootView?.visibility = View.VISIBLE
        noDataLayout?.visibility = View.GONE
        if (!NetworkUtils.isNetworkConnected(context)) {
            loadLayout?.visibility = View.GONE
            refreshLayout?.visibility = View.VISIBLE
        } else {
            refreshLayout?.visibility = View.GONE
            loadLayout?.visibility = View.VISIBLE
        }
    }

    fun showSmallProgress() {
        smallLoadDialog.show()
    }

    fun hideSmallProgress() {
        // Guarded so it can be called when the dialog is not showing, as setNoData does.
        if (smallLoadDialog.isShowing)
            smallLoadDialog.dismiss()
    }

    /**
     * 显示无数据View
     */
    fun setNoData() {
        hideAllChildren()
        // Also dismisses the small progress dialog, which setInProgress leaves untouched.
        hideSmallProgress()
        rootView?.visibility = View.VISIBLE
        refreshLayout?.visibility = View.GONE
        loadLayout?.visibility = View.GONE

        // Example: when connected, this shows the no-data layout; when disconnected, it shows the
        // refresh prompt, the same as setNoNetwork.
        if (!NetworkUtils.isNetworkConnected(context)) {
            noDataLayout?.visibility = View.GONE
            refreshLayout?.visibility = View.VISIBLE
        } else {
            noDataLayout?.visibility = View.VISIBLE
            refreshLayout?.visibility = View.GONE
        }
    }

    /**
     * 显示无网络View
     */
    fun setNoNetwork() {
        hideAllChildren()
        rootView?.visibility = View.VISIBLE
        noDataLayout?.visibility = View.GONE
        loadLayout?.visibility = View.GONE
        // Unlike the other states, this shows the refresh prompt without checking the network.
        refreshLayout?.visibility = View.VISIBLE
    }

    /**
     * 显示正常View
     */
    fun setNormalVisible() {
        // When disconnected, only the inner layouts change; the panel's own visibility and the
        // content children stay as they were, so the prompt appears only if the panel is already
        // visible.
        if (!NetworkUtils.isNetworkConnected(context)) {
            noDataLayout?.visibility = View.GONE
            loadLayout?.visibility = View.GONE
            refreshLayout?.visibility = View.VISIBLE
        } else {
            // When connected, every child, the panel included, is made visible, and then the panel
            // is hidden again, leaving only the content.
            if (childCount > 0) {
                var i = childCount
                if (i > 0) {
                    i--
                    while (i >= 0) {
                        val child = getChildAt(i)
                        child.visibility = View.VISIBLE
                        i--
                    }
                }
            }
            rootView?.visibility = View.GONE

            noDataLayout?.visibility = View.GONE
            loadLayout?.visibility = View.GONE
            refreshLayout?.visibility = View.GONE
        }


    }

    /**
     * Walks the children from last to first and sets each one, the panel included, to GONE.
     */
    private fun hideAllChildren() {
        if (childCount > 0) {
            var i = childCount
            if (i > 0) {
                i--
                while (i >= 0) {
                    val child = getChildAt(i)
                    child.visibility = View.GONE
                    i--
                }
            }
        }
    }

    fun showUploadDialog() {
        uploadDialog.show()
    }

    fun setUploadDialogTitle(text: String) {
        // Updates tv_loading inside the upload dialog's own layout.
        val tv = uploadDialog.findViewById(R.id.tv_loading) as TextView
        tv.text = text
    }

    fun dismissUploadDialog() {
        uploadDialog.dismiss()
    }

    /**
     * One flag controls both back-button and outside-touch cancelling; initViews sets it to false
     * at the start.
     */
    fun setUploadDialogOutCancel(isOutCancel: Boolean) {
        uploadDialog.setCancelable(isOutCancel)
        uploadDialog.setCanceledOnTouchOutside(isOutCancel)
    }

    /**
     * 是否显示loading界面
     */
    fun isLoading(): Boolean {
        // True only while the loading layout is visible, that is, after setInProgress with a
        // connection and before the next state change.
        return loadLayout != null && loadLayout?.visibility == View.VISIBLE
    }

    fun setRefreshListener(listener: RefreshListener) {
        this.refreshListener = listener
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to setRefreshListener.
     */
    fun interface RefreshListener {
        fun onRefresh()
    }

}
