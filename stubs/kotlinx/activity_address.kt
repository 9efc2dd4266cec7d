// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_address: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_address

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.galnebex.R
import com.galnebex.controls.CustomEmptyView

val Activity.recyclerview_address: RecyclerView get() = findViewById(R.id.recyclerview_address)
val Activity.emptyview_address: CustomEmptyView get() = findViewById(R.id.emptyview_address)
