// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_web: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.galnebex.R

val Activity.web_view: WebView get() = findViewById(R.id.web_view)
val Activity.tv_web_error: TextView get() = findViewById(R.id.tv_web_error)
val Activity.pb_web: ProgressBar get() = findViewById(R.id.pb_web)
