// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_recommend: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_recommend

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.galnebex.R
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout

val Activity.recyclerview_recommend: RecyclerView get() = findViewById(R.id.recyclerview_recommend)
val Activity.swiperefreshlayout_recommend: LoadSwipeRefreshLayout get() = findViewById(R.id.swiperefreshlayout_recommend)
val Activity.emptyview_recommend: CustomEmptyView get() = findViewById(R.id.emptyview_recommend)
