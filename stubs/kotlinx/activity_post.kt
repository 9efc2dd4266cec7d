// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_post: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_post

import android.app.Activity
import android.widget.TextView
import com.galnebex.R

val Activity.tv_post_media: TextView get() = findViewById(R.id.tv_post_media)
val Activity.tv_post_excellence: TextView get() = findViewById(R.id.tv_post_excellence)
val Activity.tv_post_cooperation: TextView get() = findViewById(R.id.tv_post_cooperation)
val Activity.tv_post_union: TextView get() = findViewById(R.id.tv_post_union)
