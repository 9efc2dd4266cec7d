// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_invent: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_invent

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.galnebex.R

val Activity.btn_invent_save: Button get() = findViewById(R.id.btn_invent_save)
val Activity.btn_invent_copy: Button get() = findViewById(R.id.btn_invent_copy)
val Activity.tv_invent_title: TextView get() = findViewById(R.id.tv_invent_title)
val Activity.iv_invent_code: ImageView get() = findViewById(R.id.iv_invent_code)
