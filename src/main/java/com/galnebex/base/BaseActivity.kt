/*
 * Base activity with swipe-back: onCreate stores the screen size in AppState, creates and
 * registers the WXAPI handle, then picks either the search layout with its own toolbar or the base
 * layout, where a normal toolbar is inflated into the coordinator. A subclass then calls
 * addContentView, which puts its layout into the content area, adds the activity to ActivityStack
 * and runs initViews. Back presses and toolbar navigation remove it from ActivityStack, and the
 * login account is kept in the saved-state bundle.
 */
package com.galnebex.base

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CollapsingToolbarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.galnebex.R
import com.galnebex.date.ViewUtils
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import me.imid.swipebacklayout.lib.app.SwipeBackActivity
import rx.subscriptions.CompositeSubscription

/**
 * Desc:     Activity 基类
 */

abstract class BaseActivity : SwipeBackActivity() {
    var toolview: View? = null
    var wxApi: IWXAPI? = null
        private set
    private var contentLayout: LinearLayout? = null
    private var coordinatorLayout: CoordinatorLayout? = null
    var currentPage: Int = 0
    /**
     * Assigned in both branches of onCreate, so reading it before super.onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var toolbar: Toolbar
    private var backdropImage: ImageView? = null
    private var collapsingToolbar: CollapsingToolbarLayout? = null
    /**
     * Subclasses add their Rx subscriptions here; once onDestroy unsubscribes the composite,
     * anything added later is unsubscribed at once.
     */
    val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Screen width and height go into AppState.screenWidth and AppState.screenHeight before any
        // layout; inflateToolbar reads screenWidth as the app bar width.
        AppState.screenWidth = ViewUtils.getScreenWidth(applicationContext)
        AppState.screenHeight = ViewUtils.getScreenHeight(applicationContext)

        // The same app id string goes to createWXAPI and to registerApp.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false)
        wxApi?.registerApp("YOUR_WECHAT_APP_ID")

        // Compares the exact runtime class name, so a subclass of that class takes the else
        // branch; in the search branch contentLayout stays null and addContentView would fail on
        // its !!.
        if (this.javaClass.name == "com.galnebex.SearchActivity") {
            setContentView(R.layout.activity_search)
            toolbar = findViewById(R.id.toolbar) as Toolbar
        } else {
            setContentView(R.layout.activity_base)
            contentLayout = findViewById(R.id.layout_base_content) as LinearLayout
            coordinatorLayout = findViewById(R.id.coordinatorlayout) as CoordinatorLayout
            // Type 0 gives the plain toolbar titled with R.string.home.
            inflateToolbar(R.layout.include_normal_toolbar, 0)
        }
        // Restores loginAccount from the "account" key only when AppState no longer holds a non-blank
        // value.
        if(AppState.loginAccount.isNullOrBlank()){
            AppState.loginAccount = savedInstanceState?.getString("account")
        }
    }

    /**
     * Writes the account only when non-blank, matching the restore in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        if(!AppState.loginAccount.isNullOrBlank()){
            outState?.putString("account",AppState.loginAccount)
        }
    }

    /**
     * Replaces any earlier toolview with layoutId inflated without a parent; that layout must hold
     * R.id.toolbar and R.id.appbarlayout, and type 1 also needs iv_backdrop and
     * collapsing_toolbar.
     */
    private fun inflateToolbar(layoutId: Int, type: Int) {
        if (toolview != null) {
            coordinatorLayout?.removeView(toolview)
        }
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        toolview = inflater.inflate(layoutId, null)
        coordinatorLayout?.addView(toolview)
        toolbar = toolview!!.findViewById(R.id.toolbar) as Toolbar
        val appBarLayout: AppBarLayout = toolview!!.findViewById(R.id.appbarlayout)
        appBarLayout.layoutParams.width = AppState.screenWidth
        // 类型 1 为带背景图的可折叠标题栏
        if (type == 1) {
            backdropImage = toolview!!.findViewById(R.id.iv_backdrop) as ImageView
            collapsingToolbar = toolview!!.findViewById(R.id.collapsing_toolbar) as CollapsingToolbarLayout
            collapsingToolbar?.setExpandedTitleColor(ContextCompat.getColor(this, android.R.color.white))
            collapsingToolbar?.setCollapsedTitleTextColor(Color.WHITE)
        } else {
            toolbar.setTitle(R.string.home)
        }
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onNavigationBack() }
    }

    /**
     * Called by the subclass after super.onCreate; initViews runs only after the view is attached,
     * so it can find the subclass's views.
     */
    fun addContentView(layoutId: Int) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val contentView = inflater.inflate(layoutId, null)
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        contentView.layoutParams = params
        contentLayout!!.addView(contentView)
        ActivityStack.addActivity(this)
        initViews()
    }

    /**
     * Only removes this activity from ActivityStack; it does not finish it.
     */
    fun onNavigationBack() {
        ActivityStack.removeActivity(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out)
    }

    override fun onBackPressed() {
        // super runs first, so the default back handling happens before the ActivityStack removal.
        super.onBackPressed()
        onNavigationBack()
    }

    override fun onDestroy() {
        if (!subscriptions.isUnsubscribed) {
            subscriptions.unsubscribe()
        }
        super.onDestroy()
    }

    abstract fun initViews()
}
