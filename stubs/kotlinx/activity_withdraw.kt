// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_withdraw: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_withdraw

import android.app.Activity
import android.widget.TextView
import com.galnebex.R

val Activity.tv_withdraw_balance: TextView get() = findViewById(R.id.tv_withdraw_balance)
