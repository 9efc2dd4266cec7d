// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_verify: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_verify

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.galnebex.R

val Activity.et_verify_input: EditText get() = findViewById(R.id.et_verify_input)
val Activity.btn_verify: Button get() = findViewById(R.id.btn_verify)
