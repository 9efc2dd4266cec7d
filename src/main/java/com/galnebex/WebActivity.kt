/*
 * Shows a web page in a WebView, taking the address from the "url" intent extra. Links stay inside
 * the view, a progress bar follows loading, and the toolbar title follows the page title. When a
 * load fails while the device is offline, the WebView is hidden and an error text is shown;
 * onClickReloadUrl reverses that and reloads. Back presses step through the WebView history before
 * leaving the activity. initViews reads views from the layout added in onCreate, so that layout
 * has to be in place first.
 */
package com.galnebex

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.galnebex.base.BaseActivity
import com.galnebex.utils.NetworkUtils
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addContentView(R.layout.activity_web)
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {

        val url = intent.getStringExtra("url")

        web_view.loadUrl(url)


        web_view.webViewClient = object : WebViewClient() {

            // Returning true after loading the link in this same view keeps every navigation
            // inside the WebView instead of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && view != null) {
                    view.loadUrl(request?.url.toString())
                }

                return true

            }

            // Older variant taking a plain string, for platforms that call this overload; it also
            // keeps the link in this view.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return true
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {

                // Only a lost connection swaps the page for the error text; other load errors
                // leave the WebView visible.
                if (!NetworkUtils.isNetworkConnected(this@WebActivity)) {
                    tv_web_error.visibility = View.VISIBLE
                    view?.visibility = View.GONE
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    }
                }

                super.onReceivedError(view, request, error)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                // Reject pages whose certificate can not be verified
                handler?.cancel()
            }


            // Older error callback with the same offline check, so the error text also appears on
            // platforms that call this signature.
            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                if (!NetworkUtils.isNetworkConnected(this@WebActivity)) {
                    tv_web_error.visibility = View.VISIBLE
                    view?.visibility = View.GONE
                }

            }

        }

        web_view.webChromeClient = object : WebChromeClient() {
            // The bar is hidden once loading is complete; for example, 40 shows the bar filled to
            // 40, and 100 hides it.
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                if (newProgress == 100) {
                    pb_web.visibility = View.GONE
                } else {
                    pb_web.visibility = View.VISIBLE
                    pb_web.progress = newProgress
                }
            }


            override fun onReceivedTitle(view: WebView, title: String?) {
                super.onReceivedTitle(view, title)
                // The toolbar shows the page's own title once the page reports it.
                toolbar.title = title
            }

        }

        val webSettings = web_view.settings

        webSettings.javaScriptEnabled = true

        //设置可以访问其他位置的文件资源
        webSettings.allowFileAccess = true


        webSettings.builtInZoomControls = true  //可以缩放

        webSettings.domStorageEnabled = true  //使用localStorage则必须打开

        webSettings.allowContentAccess = true

        // The file-URL restrictions exist from Jelly Bean on, so they are set only there; pages
        // loaded from file URLs may not read other files or other origins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowFileAccessFromFileURLs = false
            webSettings.allowUniversalAccessFromFileURLs = false
        }
        // Lets page scripts open windows through window.open without a user gesture.
        webSettings.javaScriptCanOpenWindowsAutomatically = true

        /***     关键点，下面是设置webview的宽度等于内容的宽度  */
        webSettings.useWideViewPort = true // 关键点
        webSettings.loadWithOverviewMode = true  // 关键点

    }


    // Undoes the offline state set in onReceivedError: hides the clicked view, reloads the current
    // page and shows the WebView again. If the device is still offline, the error callback hides
    // the WebView once more.
    fun onClickReloadUrl(v: View) {

        v.visibility = View.GONE

        web_view.reload()
        web_view.visibility = View.VISIBLE

    }


    // Back goes to the previous page while the WebView has history; only on its first page does
    // the activity handle back itself.
    override fun onBackPressed() {
        if (web_view.canGoBack()) {
            web_view.goBack()
        } else {
            super.onBackPressed()
        }
    }


}
