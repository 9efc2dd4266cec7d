/*
 * Follows the app from the splash screen through the update check, the main tabs, logout and push
 * messages. Every screen here is built through Screens.open, which records its controller so that
 * closeAll can pause, stop and destroy each of them after the test; fresh resets the store and
 * clears the user, account and push token before it. Started screens are found through the
 * application's shadow with Screens.started, which passes over intents for other screens, and
 * every wait goes through until. What the app recorded is checked in the preferences file, the
 * external apk file, the package manager shadow and ShopServer.shop.
 */
package com.galnebex

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galnebex.AppRun.shows
import com.galnebex.AppRun.texts
import com.galnebex.AppRun.until
import com.galnebex.module.AppState
import com.galnebex.module.NotificationStore
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.time.Duration

/** S1-S5: the start, the app update, the main frame, logout and push, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    /**
     * The account logged in wherever a test needs one; its stored nickname is checked in s1.
     */
    private val account = "13800000001"
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The app's own preferences file, where the start keeps first_run and ad_link.
     */
    private val prefs get() = app.getSharedPreferences("galnebex", Context.MODE_PRIVATE)
    /**
     * Where the update download is expected to land, and what the installer intent must point to.
     */
    private val apk get() = File(Environment.getExternalStorageDirectory(), "galnebex.apk")

    @Before
    fun fresh() = Screens.fresh()

    /**
     * Runs after every test, even a failed one.
     */
    @After
    fun close() = Screens.closeAll()

    /**
     * Waits for a shown alert that carries the update title; hidden alerts or ones with other
     * titles do not count.
     */
    private fun updateDialog(): AlertDialog = until {
        ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && shadowOf(it).title.toString() == app.getString(R.string.update_online) }
    }

    @Test
    fun s1_startShowsTheVersionReportsTheInstallSavesTheAdAndOpensMainLoggedOut() {
        val splash = Screens.open(SplashActivity::class.java)
        assertEquals("v 1.0", splash.findViewById<TextView>(R.id.tv_splash_version).text.toString())
        // The splash starts MainActivity on its own after the version check, and started waits for
        // it.
        Screens.started(MainActivity::class.java)
        assertTrue(splash.isFinishing)
        assertNull(AppState.user)
        // The first start reports exactly one install to the store and sets first_run.
        assertEquals(1, ShopServer.shop!!.installs)
        assertTrue(prefs.getBoolean("first_run", false))
        // The ad link is saved for the next start and ends in the splash image's path.
        assertTrue(prefs.getString("ad_link", "")!!.endsWith("/appjson/img/splash.png"))
        // The next start reports nothing, shows the ad saved last time, and a tap on it opens its product.
        val again = Screens.open(SplashActivity::class.java)
        val ad = again.findViewById<ImageView>(R.id.iv_splash_ad)
        // The ad image is loaded and made clickable asynchronously.
        Screens.waitFor { ad.drawable != null && ad.hasOnClickListeners() }
        ad.performClick()
        assertEquals(1, Screens.started(ProductDetailActivity::class.java).getIntExtra("wareid", 0))
        // Idling five seconds lets any delayed start fire; after the tap, the splash must not go
        // on to another screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        assertNull(shadowOf(again).nextStartedActivity)
        // Still one: the second start reports nothing.
        assertEquals(1, ShopServer.shop!!.installs)
    }

    @Test
    fun s1_theNextStartLogsTheSavedAccountInAndOpensMain() {
        Screens.login(account)
        // With AppState cleared, only what the login saved is left, as after a restart.
        AppState.user = null
        AppState.loginAccount = null
        val splash = Screens.open(SplashActivity::class.java)
        Screens.started(MainActivity::class.java)
        assertTrue(splash.isFinishing)
        assertEquals(account, AppState.loginAccount)
        assertEquals("老张", AppState.user!!.nickname2)
    }

    @Test
    fun aFailedVersionRequestGoesStraightToMainAndTheReportIsTriedAgainNextStart() {
        // With the server stopped, the version request fails.
        ShopServer.stop()
        Screens.open(SplashActivity::class.java)
        Screens.started(MainActivity::class.java)
        // first_run stays false, so the report is tried again next start, and no ad link is saved.
        assertFalse(prefs.getBoolean("first_run", false))
        assertEquals("", prefs.getString("ad_link", ""))
    }

    /** The package manager reads the downloaded file as this app, signed with the installed app's key. */
    private fun signedLikeTheApp() {
        // Any fixed signature serves, as long as both sides share it.
        val key = Signature("0a1b2c3d")
        val packages = shadowOf(app.packageManager)
        // The installed package and the archive at apk.path report the same key.
        packages.getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(key)
        packages.setPackageArchiveInfo(apk.path, PackageInfo().apply { packageName = app.packageName; signatures = arrayOf(key) })
    }

    @Test
    fun s2_aNewerVersionIsDownloadedWithProgressAndHandedToTheInstaller() {
        // Raising versioncode to 2 makes the store offer a version newer than the installed one.
        ShopServer.shop!!.version.addProperty("versioncode", 2)
        signedLikeTheApp()
        Screens.open(SplashActivity::class.java)
        val dialog = updateDialog()
        assertTrue(shadowOf(dialog).message.contains("首个版本"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The progress dialog appears once the download starts.
        val progress = until { ShadowDialog.getLatestDialog() as? ProgressDialog }
        val install = Screens.started { it.action == Intent.ACTION_VIEW }
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals(apk.path, install.data!!.path)
        // 64 KiB is the length the store serves, so the file must be complete.
        assertEquals(64 * 1024L, apk.length())
        // The bar reaches 100 and is closed by the time the installer starts.
        assertEquals(100, progress.progress)
        assertFalse(progress.isShowing)
    }

    @Test
    fun aPackageSentWithoutItsLengthIsStillHandedToTheInstaller() {
        ShopServer.shop!!.version.addProperty("versioncode", 2)
        // The chunked=1 flag makes the store send the package without its length, and the progress
        // dialog must still close.
        ShopServer.shop!!.version.addProperty("url", "{base}update_version/galnebex.apk?chunked=1")
        signedLikeTheApp()
        Screens.open(SplashActivity::class.java)
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val progress = until { ShadowDialog.getLatestDialog() as? ProgressDialog }
        Screens.started { it.action == Intent.ACTION_VIEW }
        assertFalse(progress.isShowing)
    }

    @Test
    fun cancellingTheUpdateOrAPackageNotSignedLikeTheAppFallsThroughToTheApp() {
        ShopServer.shop!!.version.addProperty("versioncode", 2)
        Screens.open(SplashActivity::class.java)
        // The negative button on the first start, then the positive one on a second start with no
        // signature set: both end at MainActivity, and no package is left on disk.
        updateDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        Screens.started(MainActivity::class.java)
        Screens.open(SplashActivity::class.java)
        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Screens.started(MainActivity::class.java)
        assertFalse(apk.exists())
    }

    @Test
    fun s3_tabsAskForLoginWhenLoggedOutThenShowTheCartWithItsCountAndEditMode() {
        val out = Screens.open(MainActivity::class.java)
        // Tabs 2 and 3 need a login: each tap starts LoginActivity and falls back to tab 0 with
        // home shown.
        for (tab in listOf(2, 3)) {
            Screens.tap(out.tablayout, tab)
            Screens.started(LoginActivity::class.java)
            Screens.waitFor { out.tablayout.selectedTabPosition == 0 && out.homeFragment.isVisible }
        }
        Screens.tap(out.tablayout, 1)
        Screens.waitFor { out.categoryFragment.isVisible && out.toolbar.title == out.getString(R.string.category) }
        // The cart is filled in the store before login, so the cart tab reads it on its first
        // load.
        ShopServer.shop!!.answer("addcart.php", Query(mapOf("account" to account, "wareid" to "2", "qty" to "3")))
        // A second MainActivity is built from the intent login returns, as LoginActivity would
        // start it.
        val main = Screens.open(MainActivity::class.java, Screens.login(account))
        Screens.tap(main.tablayout, 2)
        Screens.row(main.shopcartFragment.recyclerView, "蓝湖梅洛2018")
        // The badge is the second child of the tab's view, next to the custom view. It must show
        // the quantity 3, not the row count 1.
        val badge = (main.tablayout.getTabAt(2)!!.customView!!.parent as ViewGroup).getChildAt(1) as TextView
        Screens.waitFor { badge.isShown && badge.text.toString() == "3" }
        val edit = { main.toolbar.menu.findItem(R.id.action_edit) }
        // The edit item becomes visible only after the tab change, so it is waited for.
        Screens.waitFor { edit().isVisible }
        shadowOf(main).clickMenuItem(R.id.action_edit)
        // Edit mode swaps checkout to delete and the menu title to finish.
        Screens.waitFor { main.shopcartFragment.btnCheckOut.text == main.getString(R.string.delete) && edit().title == main.getString(R.string.finish) }
    }

    @Test
    fun s4_logoutAsksToConfirmQuitsOnTheBackendAndStartsAFreshMain() {
        // A logged-out MainActivity first, then a logged-in one; both stay built until closeAll.
        Screens.open(MainActivity::class.java)
        val main = Screens.open(MainActivity::class.java, Screens.login(account))
        Screens.tap(main.tablayout, 3)
        Screens.waitFor { main.personcenterFragment.isVisible && main.toolbar.menu.findItem(R.id.action_logout)?.isVisible == true }
        shadowOf(main).clickMenuItem(R.id.action_logout)
        // The confirm is the custom alert with a sure button, picked from the shown dialogs.
        val confirm = until { ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_dialog_alert_hint_sure) != null } }
        assertEquals(main.getString(R.string.alert_logout), confirm.findViewById<TextView>(R.id.tv_dialog_alert_hint_title).text.toString())
        confirm.findViewById<View>(R.id.tv_dialog_alert_hint_sure).performClick()
        Screens.started(MainActivity::class.java)
        assertTrue(main.isFinishing)
        assertNull(AppState.user)
        assertNull(AppState.loginAccount)
        // The store forgets the account's push token on logout.
        assertNull(ShopServer.shop!!.token(account))
    }

    @Test
    fun s5_thePushTokenReachesLoginMessagesAreHandledAndATappedOrderNotificationOpensTheOrder() {
        Screens.open(MainActivity::class.java)
        // Opening MainActivity obtains a push token before any login.
        val token = AppState.token!!
        Screens.login(account)
        // Login hands that same token to the store under the account.
        assertEquals(token, ShopServer.shop!!.token(account))
        // A plain push message is only expected to show up in the TPushReceiver log.
        app.sendBroadcast(Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("title", "到货").putExtra("content", "新酒到货"))
        until { ShadowLog.getLogsForTag("TPushReceiver").firstOrNull { it.msg.contains("新酒到货") } }
        // Feedback for a shown notification with msg_id 7 must be stored in the notification
        // table.
        app.sendBroadcast(Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra("feedback", "show")
                .putExtra("msg_id", 7L).putExtra("title", "发货通知").putExtra("content", "您的订单已发货"))
        Screens.waitFor {
            NotificationStore.getInstance(app).readableDatabase.rawQuery("SELECT content FROM notification WHERE msg_id = ?", arrayOf("7"))
                    .use { it.moveToFirst() && it.getString(0) == "您的订单已发货" }
        }
        // Tapping the notification launches the splash with msg_id and custom_content JSON, and
        // type 3 must become the status extra of OrderDetailActivity.
        val tapped = Intent(app, SplashActivity::class.java).putExtra("msg_id", 7L)
                .putExtra("custom_content", """{"orderno":"20240301100000001","type":"3"}""")
        val splash = Screens.open(SplashActivity::class.java, tapped)
        val order = Screens.started(OrderDetailActivity::class.java)
        assertEquals(3, order.getIntExtra("status", 0))
        assertTrue(splash.isFinishing)
        // The order screen is built from the intent the splash started, and it shows the order
        // number once loaded.
        val detail = Screens.open(OrderDetailActivity::class.java, order)
        Screens.waitFor { shows(detail, "20240301100000001") }
    }
}

/** What the start and browse job tests share: the screens they open, and the user's taps and swipes on them. */
internal object Screens {
    /**
     * Every controller that open built, in order; closeAll tears them down newest first.
     */
    private val built = mutableListOf<ActivityController<*>>()

    /** A fresh store, nobody logged in and no push token yet. */
    fun fresh() {
        AppRun.backend()
        AppState.user = null
        AppState.loginAccount = null
        AppState.token = null
    }

    fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(screen, intent).also { built += it }.setup().get()

    /** Destroys what [open] built, so that its screens stop listening to the app's event bus. */
    fun closeAll() {
        // runCatching keeps one screen that fails to stop from sparing the rest. Reversing the
        // list closes later screens before the ones that started them.
        built.asReversed().forEach { runCatching { it.pause().stop().destroy() } }
        built.clear()
    }

    /** The next screen started that [match]es (screens started meanwhile are passed over). */
    fun started(match: (Intent) -> Boolean): Intent =
        until { generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }.firstOrNull(match) }

    /**
     * Matches by class name. The sequence behind it drains every started intent up to the match,
     * so an earlier intent for another class is lost.
     */
    fun started(screen: Class<*>) = started { it.component?.className == screen.name }

    /** Logs in on LoginActivity, which then closes every screen and starts a fresh MainActivity: its intent. */
    fun login(account: String): Intent {
        AppRun.login(account)
        // The returned intent carries no extras, and tests build MainActivity from it themselves.
        return Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    }

    fun waitFor(condition: () -> Boolean) = until { condition().takeIf { it } }

    /** Taps tab [index] (the tab's own view, around its custom view). */
    fun tap(tabs: TabLayout, index: Int) {
        // Walks up from the custom view's parent to its first clickable ancestor, the view that
        // takes the tab's click.
        generateSequence(tabs.getTabAt(index)!!.customView!!.parent as View) { it.parent as? View }.first { it.isClickable }.performClick()
    }

    /** The row of [list] that shows [text] (a whole text of it), once it shows. */
    fun row(list: ViewGroup, text: String): View =
        until { (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { row -> texts(row).any { it == text } } }

    /** A finger drags [view] by [dy] (up when negative), holds still and lifts, so that nothing flings. */
    fun drag(view: View, dy: Float) {
        val start = SystemClock.uptimeMillis()
        val x = view.width / 2f
        // Starts near the bottom for an upward drag and near the top for a downward one, so all of
        // dy stays inside the view: a view 100 high dragged by -50 runs from 90 to 40.
        val y = if (dy < 0) view.height * 0.9f else view.height * 0.1f
        fun touch(action: Int, at: Long, to: Float) = view.dispatchTouchEvent(MotionEvent.obtain(start, at, action, x, to, 0))
        touch(MotionEvent.ACTION_DOWN, start, y)
        // Ten moves 20 ms apart spread dy evenly; for dy -50, step 5 lies at y minus 25.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, start + 20L * step, y + dy * step / 10)
        // A last move a second later at the same spot leaves no velocity, so the lift does not
        // fling.
        touch(MotionEvent.ACTION_MOVE, start + 1000, y + dy)
        touch(MotionEvent.ACTION_UP, start + 1000, y + dy)
    }
}
