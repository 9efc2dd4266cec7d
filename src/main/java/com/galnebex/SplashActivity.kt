/*
 * Routes the app after launch to the main screen, to an order detail from a push notification, to
 * a product detail from an advertisement, or to an update prompt. Without a notification click,
 * initViews shows the ad image saved on the previous launch, then requests version data, and
 * showVersion picks an update, an ad countdown or an immediate login. autoLogin passes decrypted
 * stored credentials to LoginPresenter, whose callbacks here open MainActivity after success or
 * failure; with no credentials it waits one second on MainCountDownTimer. The first_run preference
 * gates a device report that is resent on each launch until the server answers with the success
 * string.
 */
package com.galnebex

import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.tencent.android.tpush.XGPushManager
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Message
import com.galnebex.bean.User
import com.galnebex.bean.Version
import com.galnebex.callback.UserView
import com.galnebex.callback.VersionView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.AppUtils
import com.galnebex.date.ChannelUtil
import com.galnebex.date.SharedPrefsUtil
import com.galnebex.module.AppState
import com.galnebex.module.Security
import com.galnebex.module.UpdateManager
import com.galnebex.presenter.LoginPresenter
import com.galnebex.presenter.VersionPresenter
import org.json.JSONException
import org.json.JSONObject
import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity(), UserView.UserCallback  {


    /**
     * Created on first use; this activity is its UserCallback, so login results come back to
     * showUser, showUserMessage and showLoginError below.
     */
    private val loginPresenter: LoginPresenter by lazy {
        LoginPresenter(this)
    }

    private val emptyView: CustomEmptyView by lazy {
        CustomEmptyView(this)
    }

    private val updatePresenter: VersionPresenter by lazy {
        VersionPresenter(object : VersionView.VersionCallback {

            override fun showVersionMessage(msg: Message) {
                // first_run becomes true only when the report's message equals the success string,
                // so initViews sends checkVersion again on later launches until one succeeds.
                if (msg.msg == getString(R.string.success)) {
                    SharedPrefsUtil.put(this@SplashActivity, "first_run", true)
                } else {
                    SharedPrefsUtil.put(this@SplashActivity, "first_run", false)
                }
            }

            override fun showLoading() {
                emptyView.showSmallProgress()
            }

            override fun hideLoading() {
                emptyView.hideSmallProgress()
            }

            override fun onNavigateToMain() {
                emptyView.hideSmallProgress()

            }

            override fun showVersion(version: Version) {

                // If initViews got no packageInfo, the response is dropped and nothing navigates
                // from this callback.
                if (null != packageInfo) {

                    // 服务器没有返回版本号时，直接启动主界面
                    if (version.version.isNullOrBlank()) {
                        // A blank version string skips both the update check and the ad and goes
                        // straight to MainActivity.
                        startActivity<MainActivity>()
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        onNavigationBack()

                    } else {

                        // Update only when the server's version code is strictly greater, e.g. 12
                        // against an installed 11; equal or lower codes fall through to the ad
                        // branch.
                        if (version.versioncode > packageInfo!!.versionCode) {

                            // 执行版本更新操作
                            val updateManager = UpdateManager(this@SplashActivity)
                            updateManager.checkUpdate()
                            // Failing or cancelling the update resumes the normal login path;
                            // onConfirm is empty, so no navigation follows from it in this class.
                            updateManager.setOnUpdateListener(object : UpdateManager.UpdateListener {
                                override fun onFailure() {
                                    autoLogin()
                                }
                                override fun onCancel() {
                                    autoLogin()
                                }
                                override fun onConfirm() {

                                }
                            })

                        } else {

                            // Clearing the saved link means the next launch skips the ad image and
                            // requests version data directly.
                            if (version.ad_link.isNullOrBlank()) {
                                autoLogin()
                                SharedPrefsUtil.put(this@SplashActivity, "ad_link", "")
                            } else {
                                // The link saved here is what the next launch's initViews loads,
                                // while this launch shows the image stored last time.
                                SharedPrefsUtil.put(this@SplashActivity, "ad_link", version.ad_link.toString())

                                // ad_time is in seconds: a value of 5 gives a 5000 ms timer
                                // ticking every 1000 ms, and autoLogin runs when it ends.
                                adTimer = AdCountDownTimer(version.ad_time.toLong() * 1000, 1000)

                                adTimer?.start()

                                findViewById<View>(R.id.iv_splash_ad).setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(view: View) {

                                        // An ad_wareid of 0 makes the click do nothing, so the
                                        // countdown carries on to autoLogin.
                                        if (version.ad_wareid == 0) {
                                            // 无动作
                                        } else {
                                            // Cancelling stops the countdown's onFinish from also
                                            // starting autoLogin after the product screen opens.
                                            adTimer?.cancel()

                                            startActivity<ProductDetailActivity>("wareid" to version.ad_wareid)
                                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                                            onNavigationBack()
                                        }
                                    }
                                })
                            }
                        }
                    }
                }

            }
        })
    }

    /**
     * Kept as a field so the ad click listener can cancel the same timer showVersion started.
     */
    private var adTimer: AdCountDownTimer? = null

    /**
     * Filled in initViews and consulted by showVersion; stays null if the lookup gives null.
     */
    private var packageInfo: PackageInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        // 4.4以上才设置  透明导航栏
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // Window features are requested before super.onCreate and addContentView because
            // Android refuses requestWindowFeature once content has been added.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            // 去除title
            this.requestWindowFeature(Window.FEATURE_NO_TITLE)
            // 去除状态栏
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }

        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_splash)
    }


    override fun initViews() {

        toolbar.visibility = View.GONE

        packageInfo = AppUtils.getPackageInfo(this)
        findViewById<TextView>(R.id.tv_splash_version).text = "v " + packageInfo?.versionName

        // The default false means a device that has never stored the flag sends the report.
        val first_run = SharedPrefsUtil.get(this@SplashActivity, "first_run", false) as Boolean
        if (!first_run) {
            // The version sent is the label text just set, so it carries the "v " prefix.
            val version = findViewById<TextView>(R.id.tv_splash_version).text.toString()
            val model = "Android " + Build.VERSION.RELEASE + " " + Build.MODEL + " \n " + AppUtils.getDeviceInfo(application)
            val netstatus = ChannelUtil.networkUtils.getNetworkStatus(applicationContext)
            updatePresenter.checkVersion(version, model, netstatus?:"")
        }

        // When this returns a click result, its custom content decides the destination and the ad
        // and version steps below are skipped.
        val click = XGPushManager.onActivityStarted(this)
        if (null != click) {

            val content = click.getCustomContent()
            val orderno: String
            var type = ""
            val actionType = click.getNotificationActionType()

            /*获取自定义key-value*/
            if (content != null && !content.isEmpty()) {
                try {
                    val json = JSONObject(content)
                    // type is read only when orderno is present; getString throws JSONException if
                    // type is missing, which lands in the catch and falls back to autoLogin.
                    if (!json.isNull("orderno")) {
                        orderno = json.getString("orderno")
                        type = json.getString("type")
                    } else {
                        orderno = ""
                    }
                    // An order opens directly only when an account is already in AppState;
                    // otherwise, or with a blank orderno, the usual autoLogin path runs.
                    if (!orderno.isBlank()) {
                        // 已登录时打开订单详情
                        if (!AppState.loginAccount.isNullOrBlank()) {
                            // The notification's type string becomes the integer status extra,
                            // e.g. "2" becomes 2.
                            startActivity<OrderDetailActivity>("orderno" to orderno, "status" to type.toInt())
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
                        } else {
                            autoLogin()
                        }
                    } else {
                        autoLogin()
                    }
                    // Called after every non-exception branch above, including those that only
                    // started autoLogin; the JSONException path skips it.
                    onNavigationBack()
                } catch (e: JSONException) {
                    e.printStackTrace()
                    autoLogin()
                }

            } else {
                autoLogin()
            }

        } else {

            // The link saved by a previous showVersion; the image is loaded before version data is
            // requested, and a failed load still requests it.
            val ad_link = SharedPrefsUtil.get(this@SplashActivity, "ad_link", "") as String
            if (ad_link.isBlank()) {
                updatePresenter.loadVersion()
            } else {
                Glide.with(this).load(ad_link).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                findViewById<ImageView>(R.id.iv_splash_ad).setImageBitmap(resource)
                                updatePresenter.loadVersion()
                            }

                            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                                updatePresenter.loadVersion()
                                super.onLoadFailed(e, errorDrawable)
                            }
                        })
            }
        }
    }

    // ----------------------------------------UserView 接口----------------------------------------
    /**
     * 显示加载指示条
     */
    override fun showLoading() {
        if (!isFinishing) {
            emptyView.showSmallProgress()
        }
    }

    /**
     * 隐藏加载指示条
     */
    override fun hideLoading() {
        emptyView.hideSmallProgress()
    }

    /**
     * 隐藏加载指示条; showLoginError, which follows, starts the main screen
     */
    override fun dismissLoading() {
        emptyView.hideSmallProgress()
    }

    /**
     * 来自 LoginPresenter 调用的接口方法
     */
    override fun showUser(user: User) {

        // Storing the user and maccount2 in AppState is what later lets notification launches open
        // order details directly.
        AppState.user = user
        AppState.loginAccount = user.maccount2
        startActivity<MainActivity>()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        onNavigationBack()

    }

    /**
     * 来自 LoginPresenter 调用的接口方法
     */
    override fun showUserMessage(error_msg: String) {
        // Any login message still continues to MainActivity without a user; showLoginError routes
        // here too.
        startActivity<MainActivity>()
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        onNavigationBack()
    }


    /**
     * 来自 LoginPresenter 调用的接口方法
     */
    override fun showLogoutResult(s: String) {

    }

    /**
     * 来自 LoginPresenter 调用的接口方法: a failed auto-login goes on to the main screen logged out
     */
    override fun showLoginError(s: String) {
        showUserMessage(s)
    }

    // ---------------------------------------------------------------------------------------------

    private fun autoLogin(){
        // 取出本地数据是否有帐号密码，有就立即执行登录操作
        val account = SharedPrefsUtil.get(this@SplashActivity, "myA", "") as String
        var password = SharedPrefsUtil.get(this@SplashActivity, "myP", "") as String
        // Both stored values are run through Security.DecryStrHex with Constant.DES_KEY only when
        // both are non-blank.
        if (!account.isBlank() && !password.isBlank()) {
            val security = Security()
            val acc = security.DecryStrHex(account, Constant.DES_KEY)
            val pwd = security.DecryStrHex(password, Constant.DES_KEY)
            loginPresenter.login(this, acc, pwd)
        }else{
            // Without stored credentials the main screen opens after a 1000 ms countdown.
            MainCountDownTimer(1000, 1000).start()
        }
    }

    /**
     * 广告定时器
     */
    inner class AdCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * Fires when the ad time runs out unless the ad click cancelled the timer first.
         */
        override fun onFinish() {
            autoLogin()
        }
    }

    /**
     * 跳转定时器
     */
    inner class MainCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

        override fun onTick(millisUntilFinished: Long) {

        }

        /**
         * Reached only from autoLogin when no credentials are saved.
         */
        override fun onFinish() {
            startActivity<MainActivity>()
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
            onNavigationBack()
        }
    }

}
