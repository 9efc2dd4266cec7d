/*
 * Drives the notice lists, the product-code check and the web page through Robolectric activities,
 * each test starting from a freshly reset backend. Each flow builds the first screen, performs the
 * user's click, then uses next to pick up the activity that screen started, so a test follows the
 * same screen-to-screen path a user takes. Expected values come from ShopServer.shop through
 * answer, with the path and query the app sends, so assertions compare the screen against the
 * store's reply rather than fixed copies. The scanner is fed a generated bitmap and its result is
 * passed back into VerifyActivity by hand, and the web screen is checked through the WebView
 * shadow's recorded loads and client callbacks.
 */
package com.galnebex

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import com.galnebex.AppRun.shows
import com.galnebex.AppRun.texts
import com.galnebex.AppRun.until
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** O1 notices, O2 product verification with the scanner, O3 the web page: run as the user runs them. */
@RunWith(RobolectricTestRunner::class)
class OtherJobsTest {

    /**
     * Runs before every test, so no test sees what an earlier one changed in the store.
     */
    @Before
    fun fresh() = AppRun.backend()

    /**
     * Asks the store directly, bypassing the app, and casts the reply to a map; the !! fails a
     * test at once if no ShopServer.shop is running. The pairs become the Query's map, so
     * answer("news_list.php", "typeid" to "1") reads the list that category 1 shows.
     */
    private fun answer(path: String, vararg query: Pair<String, String>) =
        ShopServer.shop!!.answer(path, Query(mapOf(*query))) as Map<*, *>

    /**
     * Waits until the shadow of from reports a started activity of class screen, then builds and
     * sets it up with that very intent, so its extras reach it as they would in the app. Each
     * nextStartedActivity call takes one intent off the shadow's list, and intents for other
     * classes are dropped by takeIf.
     */
    private fun <T : Activity> next(from: Activity, screen: Class<T>): T =
        Robolectric.buildActivity(screen, until { shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == screen.name } }).setup().get()

    /** Opens the notices of one category (PostActivity label [label]). */
    private fun notices(label: Int): PostListActivity {
        val post = Robolectric.buildActivity(PostActivity::class.java).setup().get()
        // The click is what starts PostListActivity; next then finds that intent among the ones
        // PostActivity started.
        post.findViewById<View>(label).performClick()
        return next(post, PostListActivity::class.java)
    }

    @Test
    fun aNoticeCategoryListsItsNoticesNewestFirstAndOpensOne() {
        // The test expects the media label to open category 1, which is why the expected subjects
        // below are asked for with typeid 1.
        val list = notices(R.id.tv_post_media)
        // Takes the subject of every notice the store lists for typeid 1, in the store's order, as
        // the expected rows.
        val subjects = (answer("news_list.php", "typeid" to "1")["list"] as List<*>).map { (it as Map<*, *>)["subject"] }
        val rows = list.findViewById<RecyclerView>(R.id.recyclerview_postList)
        // Rows arrive after an asynchronous load, so this waits until every expected subject is on
        // screen before comparing; the filter drops the rows' other texts.
        until { texts(rows).filter { it in subjects }.takeIf { it.size == subjects.size } }
        // Comparing lists, not sets, checks the order as well as the content.
        assertEquals(subjects, texts(rows).filter { it in subjects })
        // The category's title string must be shown too, which ties the label that was clicked to
        // the list that opened.
        assertTrue(shows(list, list.getString(R.string.media_focus)))

        // The first row is the first subject, and the detail below is expected to be news_id 1.
        rows.getChildAt(0).performClick()
        val detail = next(list, PostDetailActivity::class.java)
        val notice = answer("news_contents.php", "news_id" to "1")
        // The content loads asynchronously; takeIf turns false into null, so until keeps waiting.
        until { shows(detail, notice["content"] as String).takeIf { it } }
        assertTrue(shows(detail, subjects[0] as String))
    }

    @Test
    fun aCategoryWithoutNoticesOrANoticeThatIsGoneShowsNoData() {
        // Builds the screens directly with extras instead of clicking, to reach category 2 and
        // news id 99, which the store is expected to answer with nothing.
        val list = Robolectric.buildActivity(PostListActivity::class.java,
            android.content.Intent().putExtra("typeId", 2)).setup().get()
        noData(list)
        val detail = Robolectric.buildActivity(PostDetailActivity::class.java,
            android.content.Intent().putExtra("newsId", 99)).setup().get()
        noData(detail)
    }

    /** Waits for the answer to end in the empty view's no-data state (its loading part, shown at first, gone). */
    private fun noData(screen: Activity) = until {
        (screen.findViewById<View>(R.id.layout_empty_view_load).visibility == View.GONE && shows(screen, screen.getString(R.string.no_data))).takeIf { it }
    }

    /** Hands the scanner one camera frame showing [text] as a QR code (null: a frame with no code). */
    private fun scan(verify: VerifyActivity, text: String?) {
        shadowOf(verify).clickMenuItem(R.id.action_scanner)
        // The scanner menu item starts ScannerActivity for a result; the request is kept so that
        // the result can be routed back to it.
        val request = shadowOf(verify).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ScannerActivity::class.java, request.intent).setup().get()
        // A null text gives a blank ARGB bitmap of the same size, a frame with nothing to decode.
        val frame = text?.let { CodeUtils.createImage(it, 300, 300, null) } ?: Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        (scanner.supportFragmentManager.findFragmentById(R.id.fl_my_container) as CaptureFragment).decodeFrame(frame)
        // decodeFrame is expected to finish ScannerActivity right away, for a code and for an
        // empty frame alike; the assertion catches a scanner that keeps waiting.
        assertTrue(scanner.isFinishing)
        // Robolectric does not carry results between separately built activities, so the scanner's
        // result code and intent are handed to VerifyActivity by hand.
        shadowOf(verify).receiveResult(request.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
    }

    @Test
    fun aScannedProductCodeVerifiesToTheGenuineProductCard() {
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        scan(verify, "http://product-check.example/yc.php?yc=GX2024002")
        // Only the yc query value of the scanned address is expected in the field, not the whole
        // text.
        assertEquals("GX2024002", verify.findViewById<EditText>(R.id.et_verify_input).text.toString())

        verify.findViewById<View>(R.id.btn_verify).performClick()
        val card = next(verify, VerifyCorrectActivity::class.java)
        val product = answer("correct.php", "yc" to "GX2024002")
        // Each of the five fields the store returns for the code must appear; the field name is
        // the assertion message, so a failure names the missing field.
        listOf("WareName", "ycm", "yc", "nfen", "rle").forEach { assertTrue(it, shows(card, product[it] as String)) }
    }

    @Test
    fun aCodeThatIsBlankOrUnknownOpensNoCard() {
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        val input = verify.findViewById<EditText>(R.id.et_verify_input)
        // Two spaces: the blank check is expected to trim, so whitespace counts as empty and sets
        // the field's error instead of sending a query.
        input.setText("  ")
        verify.findViewById<View>(R.id.btn_verify).performClick()
        assertEquals(verify.getString(R.string.no_empty), input.error)

        // A well-formed code that the store does not know gives a toast and starts no screen.
        input.setText("GX0000000")
        verify.findViewById<View>(R.id.btn_verify).performClick()
        // until waits because the toast comes only after the asynchronous reply.
        assertEquals(verify.getString(R.string.verify_fail), until { ShadowToast.getTextOfLatestToast() })
        assertNull(shadowOf(verify).nextStartedActivity)
    }

    @Test
    fun aScanThatIsNoProductCodeFillsNothing() {
        val verify = Robolectric.buildActivity(VerifyActivity::class.java).setup().get()
        val input = verify.findViewById<EditText>(R.id.et_verify_input)
        // Prefilled so that the test can see the scan clear it: a failed scan must empty the field
        // rather than leave the old code.
        input.setText("GX2024001")
        // An address with no yc parameter counts as no product code.
        scan(verify, "http://www.shop.example/app/pro.php?wareid=1")
        assertEquals("", input.text.toString())
        assertEquals(verify.getString(R.string.fail), ShadowToast.getTextOfLatestToast())

        // Cleared so that the second assertion cannot pass on the first scan's toast.
        ShadowToast.reset()
        scan(verify, null)
        assertEquals("", input.text.toString())
        assertEquals(verify.getString(R.string.fail), ShadowToast.getTextOfLatestToast())
    }

    /** The terms link of the register screen opens WebActivity on the rules page. */
    private fun rulesPage(): WebActivity {
        val register = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // The first ClickableSpan of the tips text is clicked directly, because a click on the
        // view itself does not reach a span.
        val tips = register.findViewById<TextView>(R.id.cb_register_tips)
        (tips.text as Spanned).getSpans(0, tips.text.length, ClickableSpan::class.java).first().onClick(tips)
        return next(register, WebActivity::class.java)
    }

    @Test
    fun theWebPageLoadsItsUrlAndFollowsLinksInPlace() {
        val web = rulesPage()
        val view = web.findViewById<WebView>(R.id.web_view)
        // The page loaded must be the url extra that RegisterActivity put in the intent.
        assertEquals(web.intent.getStringExtra("url"), shadowOf(view).lastLoadedUrl)
        // Simulates the page reporting its title; the screen is expected to show it.
        shadowOf(view).webChromeClient.onReceivedTitle(view, "会员条款")
        assertTrue(shows(web, "会员条款"))

        val link = "http://www.appsite.example/app/about.php?typeid=8"
        // true means the app handles the link itself, and lastLoadedUrl shows that it loaded the
        // link into the same WebView.
        assertTrue(shadowOf(view).webViewClient.shouldOverrideUrlLoading(view, link))
        assertEquals(link, shadowOf(view).lastLoadedUrl)
        // the shadow keeps no history of its own: the two pages as a WebView would have recorded them
        listOf(web.intent.getStringExtra("url"), link).forEach { shadowOf(view).pushEntryToHistory(it) }
        // With two history entries, the first back press goes back inside the page and keeps the
        // screen open; the second finds nothing left to go back to and closes it.
        web.onBackPressed()
        assertEquals(1, shadowOf(view).goBackInvocations)
        assertFalse(web.isFinishing)
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun aPageThatFailsOfflineShowsTheErrorAndReloadsOnTap() {
        val web = rulesPage()
        val view = web.findViewById<WebView>(R.id.web_view)
        val error = web.findViewById<View>(R.id.tv_web_error)
        // The shadow reports no active network while the error arrives.
        shadowOf(web.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        // The deprecated overload takes a plain code and URL, so no WebResourceRequest needs to be
        // built.
        @Suppress("DEPRECATION")
        shadowOf(view).webViewClient.onReceivedError(view, -2, "offline", web.intent.getStringExtra("url"))
        // The error view replaces the WebView rather than lying over it.
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(View.GONE, view.visibility)

        // A tap on the error view hides it, shows the WebView again and reloads exactly once.
        error.performClick()
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(1, shadowOf(view).reloadInvocations)
    }
}
