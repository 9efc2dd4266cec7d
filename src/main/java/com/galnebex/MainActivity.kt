/*
 * Hosts the app's main screen: a bottom TabLayout of four custom tabs that switches between
 * fragments declared in the layout by hiding all of them and showing one, while the toolbar and
 * options menu follow the selected tab. Cart and personal-center tabs are gated on
 * AppState.loginAccount and send the user to LoginActivity instead. Numbered BaseEvents on the
 * shared EventBus drive edit mode, tab jumps and the cart badge. On creation it registers for push
 * and may auto-login from stored, encrypted credentials. Logout, and exit by double back press,
 * clear the AppState session and finish every activity in ActivityStack.
 */
package com.galnebex

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.tencent.android.tpush.XGIOperateCallback
import com.tencent.android.tpush.XGPushManager
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.HomeCategory
import com.galnebex.bean.User
import com.galnebex.callback.UserView
import com.galnebex.controls.AlertHintDialog
import com.galnebex.controls.BadgeView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.SharedPrefsUtil
import com.galnebex.date.ViewUtils
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.module.Security
import com.galnebex.presenter.LoginPresenter
import org.jetbrains.anko.startActivity

/**
 * Also acts as the LoginPresenter's view: login and logout results and loading state come back
 * through the UserView.UserCallback overrides below.
 */
class MainActivity : BaseActivity(),UserView.UserCallback{

    lateinit var tablayout: TabLayout
    private var tvToolbarSecondTitle: TextView? = null
    lateinit var fragmentManager: FragmentManager
    lateinit var fragmentTransaction: FragmentTransaction
    lateinit var homeFragment: HomeFragment
    lateinit var categoryFragment: CategoryFragment
    lateinit var winehandFragment: WineHandFragment
    lateinit var shopcartFragment: ShopCartFragment
    lateinit var personcenterFragment: PersonCenterFragment
    lateinit var layoutSecond: RelativeLayout
    private lateinit var badgeView: BadgeView
    private var editMode = false
    var searchKeyword: String? = null
    /**
     * Only tabs 0 and 1 update this, so it is the tab re-selected when a login-gated tab is
     * refused.
     */
    private var currentTabIndex:Int = 0    //当前tab序号

    /**
     * True when the next back press should only warn; false during the short window in which a
     * second press exits.
     */
    private var backPressArmed: Boolean = true
    /**
     * Length of the double-press window in milliseconds, e.g. a second press within 350 ms of the
     * first exits.
     */
    private val exitDelayMs = 350

    /**
     * Created on first use; the dialog's title and confirm listener are set in initViews, before
     * it can be shown from the logout menu item.
     */
    private val alertDialogLazy by lazy { AlertHintDialog(this) }
    private val loginPresenterLazy by lazy { LoginPresenter(this) }
    private val emptyViewLazy by lazy { CustomEmptyView(this) }

    /**
     * Order matters here: tabs are added before the selection listener is registered, and
     * fragments are looked up before the user can select anything.
     */
    override fun initViews() {
        tablayout = findViewById(R.id.tablayout_main) as TabLayout

        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        tvToolbarSecondTitle = toolview!!.findViewById(R.id.tv_toolbar_second_title) as TextView
        layoutSecond = toolview!!.findViewById(R.id.layout_toolbar_second) as RelativeLayout
        layoutSecond.visibility = View.VISIBLE

        // Same padding that tab 0 restores in the listener, since the home tab is shown first.
        toolbar.setPadding(0,ViewUtils.dpToPx(this,10F),ViewUtils.dpToPx(this,16F),ViewUtils.dpToPx(this,10F))

        alertDialogLazy.setTitle(getString(R.string.alert_logout))
        // Clicking the secondary toolbar area resets searchKeyword and posts it as event 108 for
        // whoever subscribes.
        layoutSecond.setOnClickListener { searchKeyword = ""
            EventBus.post(BaseEvent(108, searchKeyword)) }

        //获得tab标签的view以便后面动态改变
        for (i in 0..3) {
            // Each tab gets its own inflated view so its checkbox label and icon, and for tab 2
            // the badge, can be changed later.
            val v = LayoutInflater.from(this).inflate(R.layout.tab_home, null)
            val tab = tablayout.newTab().setCustomView(v)
            var drawable: Drawable
            var str: String
            when (i) {
                0 -> {
                    drawable = ContextCompat.getDrawable(this,R.drawable.ic_home_selector)!!
                    str = getString(R.string.home)
                }

                1 -> {
                    drawable = ContextCompat.getDrawable(this,R.drawable.ic_category_selector)!!
                    str = getString(R.string.category)
                }

                2 -> {
                    drawable = ContextCompat.getDrawable(this,R.drawable.ic_shopcart_selector)!!
                    str = getString(R.string.shopcart)
                    // The badge is attached to the cart tab's view and stays hidden until event
                    // 110 brings a nonzero count; handleEvent depends on this branch having run.
                    badgeView = BadgeView(this, v)
                    badgeView.setTextSize(9f)
                    badgeView.hide()
                }

                else -> {
                    drawable = ContextCompat.getDrawable(this,R.drawable.ic_personal_selector)!!
                    str = getString(R.string.personal_center)
                }

            }

            // setCompoundDrawables draws nothing unless the drawable's bounds are set, so its
            // minimum size is used.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            val checkBox = v!!.findViewById(R.id.cb_main_tab) as CheckBox
            checkBox.setCompoundDrawables(null, drawable, null, null)
            checkBox.text = str
            // TabLayout selects the first tab added; because the listener is not yet registered,
            // that selection does not touch the fragments before they are looked up.
            tablayout.addTab(tab)
        }

        tablayout.addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{

            override fun onTabSelected(tab: TabLayout.Tab) {
                // The toolbar title is taken from the tab checkbox's text, so it always matches
                // the tab label.
                val checkBox = tab.customView?.let { it.findViewById(R.id.cb_main_tab) as CheckBox }
                toolbar.setTitle(checkBox!!.text)
                // All five fragments are queued for hiding; the transaction is committed only in a
                // branch that shows one, so a refused tab leaves the screen unchanged.
                fragmentTransaction = fragmentManager.beginTransaction()
                        .hide(homeFragment).hide(categoryFragment)
                        .hide(winehandFragment).hide(shopcartFragment)
                        .hide(personcenterFragment)
                // Rebuilds the menu so onPrepareOptionsMenu can pick items for the new
                // selectedTabPosition.
                invalidateOptionsMenu()
                when(tab.position){
                    0 -> {layoutSecond.visibility = View.VISIBLE
                        toolbar.setPadding(0,ViewUtils.dpToPx(this@MainActivity,10F),ViewUtils.dpToPx(this@MainActivity,16F),ViewUtils.dpToPx(this@MainActivity,10F))
                        currentTabIndex = tab.position
                        fragmentTransaction.show(homeFragment).commit()}
                    1 -> {layoutSecond.visibility = View.GONE
                        toolbar.setPadding(0,0,0,0)
                        currentTabIndex = tab.position
                        fragmentTransaction.show(categoryFragment).commit()}
                    2 -> {layoutSecond.visibility = View.GONE
                        toolbar.setPadding(0,0,0,0)
                        // Without a login account the tab is refused: LoginActivity opens and the
                        // previous tab is re-selected, which fires this listener again for that
                        // tab.
                        if (AppState.loginAccount.isNullOrEmpty()){
                            startActivity<LoginActivity>()
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out)
                            // Example: on tab 1 and logged out, tapping tab 2 opens login and
                            // re-selects tab 1, which shows the category fragment again.
                            tablayout.getTabAt(currentTabIndex)?.select()
                        }else{
                            fragmentTransaction.show(shopcartFragment).commit()
                        }
                    }
                    else -> {layoutSecond.visibility = View.GONE
                        toolbar.setPadding(0,0,0,0)
                        if (AppState.loginAccount.isNullOrEmpty()){
                            startActivity<LoginActivity>()
                            overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out)
                            tablayout.getTabAt(currentTabIndex)?.select()
                        }else{
                            fragmentTransaction.show(personcenterFragment).commit()
                        }
                    }
                }

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

        })
        // Fragments come from the layout by id; each cast requires the layout to hold that exact
        // type.
        fragmentManager = supportFragmentManager
        homeFragment = fragmentManager.findFragmentById(R.id.fragment_main_home) as HomeFragment
        categoryFragment = fragmentManager.findFragmentById(R.id.fragment_main_category) as CategoryFragment
        winehandFragment = fragmentManager.findFragmentById(R.id.fragment_main_winehand) as WineHandFragment
        shopcartFragment = fragmentManager.findFragmentById(R.id.fragment_main_shopcart) as ShopCartFragment
        personcenterFragment = fragmentManager.findFragmentById(R.id.fragment_main_personcenter) as PersonCenterFragment

        // Initial state: everything hidden except the home fragment, matching the tab selected
        // while tabs were added.
        fragmentTransaction = fragmentManager.beginTransaction()
                .hide(homeFragment).hide(categoryFragment)
                .hide(winehandFragment).hide(shopcartFragment)
                .hide(personcenterFragment)
        fragmentTransaction.show(homeFragment).commit()

        // All BaseEvents pass through handleEvent; the subscription is kept in subscriptions.
        subscriptions.add(EventBus.events.subscribe { handleEvent(it) })

        alertDialogLazy.setOnAlertListener(object : AlertHintDialog.OnAlertListener{
            // Confirming starts the presenter's logout, whose result arrives in showLogoutResult;
            // the dialog is dismissed at once.
            override fun onConfirm(params: Array<out Any>?) {
                loginPresenterLazy.logout()
                alertDialogLazy.dismissDialog()
            }

            override fun onCancel() {

            }

        })

    }

    /**
     * Event codes not listed here are ignored by this activity.
     */
    private fun handleEvent(event: BaseEvent) {
        when (event.msgWhat) {
            101 -> {
                // Leaves edit mode and rebuilds the menu so the edit item shows its non-edit title
                // again.
                editMode = false
                invalidateOptionsMenu()}
            107 -> {

                // obj must be a HomeCategory; it is re-posted as event 106, then the tab at arg1
                // is selected, which goes through the same login gate as a tap.
                val category = event.obj as HomeCategory
                EventBus.post(BaseEvent(106, category))
                tablayout.getTabAt(event.arg1!!)?.select()
            }
            110 ->{
                // obj's text must parse as an Int: a nonzero value becomes the badge text, zero
                // hides the badge.
                if (event.obj.toString().toInt() != 0){
                    badgeView.text = event.obj.toString()
                    badgeView.setBadgeMargin(0)
                    badgeView.show()
                }else{
                    badgeView.hide()
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Only action_settings returns true directly; the other handled items still fall through to
     * the superclass call.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            R.id.action_settings -> {
                startActivity<LoginActivity>()
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out)
                return true
            }
            R.id.action_edit -> {
                // Posts event 100 with 0 when entering edit mode and 1 when leaving it, then
                // refreshes the menu title.
                editMode = !editMode
                if (editMode) {
                    EventBus.post(BaseEvent(100, 0))
                } else {
                    EventBus.post(BaseEvent(100, 1))
                }
                invalidateOptionsMenu()}

            R.id.action_logout ->{
                // The confirmation dialog appears only when a user object is loaded.
                if (AppState.user!=null){
                    alertDialogLazy.showDialog()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Works with invalidateOptionsMenu calls after tab changes, edit toggles and event 101.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val settings = menu?.findItem(R.id.action_settings)
        val edit = menu?.findItem(R.id.action_edit)
        val search = menu?.findItem(R.id.action_search)
        val logout = menu?.findItem(R.id.action_logout)
        // Every item is hidden first, so each tab shows at most the one item its branch enables.
        search?.isVisible = false
        settings?.isVisible = false
        logout?.isVisible = false
        edit?.isVisible = false

        if (editMode) {
            edit?.title = getString(R.string.finish)
        } else {
            edit?.title = getString(R.string.edit)
        }

        // Tab 0 shows search, tab 2 shows edit, tab 3 shows logout only for a loaded user, and tab
        // 1 shows nothing.
        when (tablayout.selectedTabPosition) {

            0 -> {search?.isVisible = true}

            1 -> {}

            2 -> {edit?.isVisible = true}

            3 -> {if (AppState.user!=null&&logout!=null){
                logout.isVisible = true
            }}

        }
        return super.onPrepareOptionsMenu(menu)
    }


    override fun showUser(user: User) {

    }

    override fun showLogoutResult(msg: String) {
        // One specific message value clears the session and stored entries and restarts the app;
        // any other message is shown as a toast.
        when(msg){
            "" ->{
                AppState.user = null
                AppState.loginAccount = null
                SharedPrefsUtil.put(this,"","")
                SharedPrefsUtil.put(this,"","")
                // Finishing every tracked activity, then starting a new MainActivity, rebuilds the
                // screen without the logged-in state.
                ActivityStack.finishAllActivities()
                startActivity<MainActivity>()
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out)
            }
            else ->{Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()}
        }

    }

    override fun showUserMessage(msg: String) {

    }

    override fun showLoading() {
        // Does nothing while the activity is finishing, and does not start a second spinner if one
        // is already running.
        if (!isFinishing)if (!emptyViewLazy.isLoading())emptyViewLazy.showSmallProgress()
    }

    override fun hideLoading() {
        if (!isFinishing)emptyViewLazy.hideSmallProgress()
    }

    override fun dismissLoading() {
        if (!isFinishing)emptyViewLazy.hideSmallProgress()
    }

    override fun showLoginError(msg: String) {

    }

    /**
     * The content layout is added through the base class before push registration, so initViews'
     * views exist by then.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.content_main)

        // Local helper called from the push callback with the token data returned on success.
        fun handleToken(data: Any?) {
            // Only the first token is kept; when one is already set the call just logs.
            if (AppState.token.isNullOrBlank()){
                AppState.token = data.toString()
                val mobileStr = SharedPrefsUtil.get(this, "", "") as String

                val pwdStr = SharedPrefsUtil.get(this, "", "") as String

                // Auto-login runs only when both stored values are non-blank; they are decrypted,
                // then passed to the presenter.
                if (!mobileStr.isBlank()&&!pwdStr.isBlank()){
                    val security = Security()
                    val mobile = security.DecryStrHex(mobileStr,"")
                    val pwd = security.DecryStrHex(pwdStr,"")
                    loginPresenterLazy.login(this,mobile,pwd)}
            }
            Log.d("3", "注册成功，设备token为：" + data)
        }

        // Registration result is asynchronous: success feeds handleToken, failure only logs the
        // error code and message.
        XGPushManager.registerPush(this,object : XGIOperateCallback{
            override fun onSuccess(data: Any?, p1: Int) {
                handleToken(data)
            }

            override fun onFail(data: Any?, errCode: Int, msg: String?) {
                Log.d("TPush", ""+errCode+""+msg )

            }

        })


    }

    /**
     * Exit needs two presses within exitDelayMs; the first press only disarms and shows a toast.
     */
    override fun onBackPressed() {
        if (backPressArmed) {
            backPressArmed = false
            Toast.makeText(this, R.string.double_click_exit, Toast.LENGTH_SHORT)
                    .show()
            // A background thread waits exitDelayMs and then re-arms, closing the window for a
            // second press.
            object : Thread() {
                override fun run() {
                    try {
                        Thread.sleep(exitDelayMs.toLong())
                        if (!backPressArmed) {
                            backPressArmed = true
                        }
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }

                }
            }.start()

        } else {
            // Second press inside the window: re-arms, clears user and login account, finishes
            // every tracked activity, then does the default back handling.
            backPressArmed = true
            AppState.user = null
            AppState.loginAccount = null
            ActivityStack.finishAllActivities()
            super.onBackPressed()
        }

    }

}
