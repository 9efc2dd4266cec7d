// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_delivery: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_delivery

import android.app.Activity
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.galnebex.R

val Activity.tv_delivery_default_address: TextView get() = findViewById(R.id.tv_delivery_default_address)
val Activity.et_include_delivery_takeself_name: EditText get() = findViewById(R.id.et_include_delivery_takeself_name)
val Activity.et_include_delivery_takeself_phone: EditText get() = findViewById(R.id.et_include_delivery_takeself_phone)
val Activity.rb_delivery_express: RadioButton get() = findViewById(R.id.rb_delivery_express)
