// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_post_detail: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_post_detail

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.galnebex.R
import com.galnebex.controls.CustomEmptyView

val Activity.tv_post_detail_content: TextView get() = findViewById(R.id.tv_post_detail_content)
val Activity.iv_post_detail_content: ImageView get() = findViewById(R.id.iv_post_detail_content)
val Activity.emptyview_post_detail: CustomEmptyView get() = findViewById(R.id.emptyview_post_detail)
