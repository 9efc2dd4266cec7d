// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_add_address: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_add_address

import android.app.Activity
import android.widget.CheckBox
import com.galnebex.R

val Activity.cb_add_address_set_default: CheckBox get() = findViewById(R.id.cb_add_address_set_default)
