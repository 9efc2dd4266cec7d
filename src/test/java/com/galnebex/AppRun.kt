package com.galnebex

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.galnebex.bean.User
import com.galnebex.controls.LoadSwipeRefreshLayout
import com.galnebex.module.AppState
import com.galnebex.server.ShopServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

/**
 * What the app's start and its tests share: the backend replacement on this machine, the app pointed at it
 * (the app builds its Retrofit once, so one port serves the whole JVM), and ways to let the app run and to
 * read what a screen shows.
 */
object AppRun {
    private var port = 0

    /** Starts the backend replacement with a fresh store (on the same port after the first start). */
    fun backend() {
        port = ShopServer.start(port)
        System.setProperty("galnebex.baseUrl", "http://127.0.0.1:$port/appjson/")
    }

    /**
     * Logs in on LoginActivity as the user does, by default with a seed account of the backend replacement,
     * from the logged-out state (so the answer waited for is this login's, not an earlier test's), and
     * returns the user the server answered. On status 2 the app holds it in AppState.user and its account in
     * AppState.loginAccount, which the other screens send as the logged-in account. The starts it leads to
     * (MainActivity) are taken off Robolectric's list of started activities, which all activities share.
     */
    fun login(account: String = "13800000001", password: String = "123456"): User {
        AppState.user = null
        AppState.loginAccount = null
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_login_account).setText(account)
        screen.findViewById<EditText>(R.id.et_login_password).setText(password)
        screen.findViewById<View>(R.id.btn_login).performClick()
        return until { AppState.user }.also { while (shadowOf(screen).nextStartedActivity != null) Unit }
    }

    /** Lets the main looper and the request threads run until [value] answers, for 20 s at most. */
    fun <T> until(value: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("the screen did not come in time")
    }

    /** A pull to refresh: the layout shows its spinner and tells its listener, then the answer stops the spinner. */
    fun pull(layout: SwipeRefreshLayout) {
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
                as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        until { (!layout.isRefreshing).takeIf { it } }
    }

    /** The list scrolled to its end asks its layout for more. */
    fun loadMore(layout: LoadSwipeRefreshLayout) =
        (LoadSwipeRefreshLayout::class.java.getDeclaredField("loadListener").apply { isAccessible = true }.get(layout)
                as LoadSwipeRefreshLayout.LoadListener).onLoadMore()

    /** The texts of the visible text views under [view]. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> listOf()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }

    fun shows(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }

    /** Saves a picture of [activity]'s window as target/screens/[name].png and prints what it shows. */
    fun save(activity: Activity, name: String): File {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("$file: ${activity.javaClass.simpleName} shows ${texts(view).take(15).joinToString(" | ")}")
        return file
    }
}
