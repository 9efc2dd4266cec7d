// Stands in for the Kotlin Android Extensions (kotlinx.android.synthetic) properties of layout
// activity_post_list: each one looks its view up by id.
package kotlinx.android.synthetic.main.activity_post_list

import android.app.Activity
import android.support.v7.widget.RecyclerView
import com.galnebex.R
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.LoadSwipeRefreshLayout

val Activity.recyclerview_postList: RecyclerView get() = findViewById(R.id.recyclerview_postList)
val Activity.swiperefreshlayout_postList: LoadSwipeRefreshLayout get() = findViewById(R.id.swiperefreshlayout_postList)
val Activity.emptyview_postList: CustomEmptyView get() = findViewById(R.id.emptyview_postList)
