// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_one_key: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_one_key

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.galnebex.R
import com.galnebex.controls.CustomEmptyView

val Activity.recyclerview_one_key: RecyclerView get() = findViewById(R.id.recyclerview_one_key)
val Activity.emptyview_one_key: CustomEmptyView get() = findViewById(R.id.emptyview_one_key)
