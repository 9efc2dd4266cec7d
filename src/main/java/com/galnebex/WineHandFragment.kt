/*
 * Shows one WineHand record as a list whose header holds the record's content text and whose rows
 * each show one picture. initViews creates the empty backing list, the presenter and an adapter
 * over that list. loadData asks the presenter for data only while the list is empty. The presenter
 * answers through showWineHand and the loading callbacks, which switch the empty view between its
 * states. The header is inflated in onCreateView, and wineHands is created in initViews, so both
 * have to run before data arrives.
 */
package com.galnebex

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.heaven7.adapter.QuickRecycleViewAdapter
import com.heaven7.core.util.ViewHelper
import com.galnebex.base.BaseFragment
import com.galnebex.bean.WineHand
import com.galnebex.callback.WineHandView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.presenter.WineHandPresenter

class WineHandFragment : BaseFragment(), WineHandView.WineHandCallback {

    lateinit var recyclerView: RecyclerView
    lateinit var emptyView: CustomEmptyView
    lateinit var tvTitle: TextView


    /**
     * The same list instance is given to the adapter, so entries added here become the adapter's
     * rows.
     */
    private var wineHands: MutableList<WineHand>? = null

    private var presenter: WineHandPresenter? = null

    private var adapter: QuickRecycleViewAdapter<WineHand>? = null

    private var headerView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_winehand, container, false)

        recyclerView = rootView.findViewById(R.id.recyclerview_winehand) as RecyclerView
        emptyView = rootView.findViewById(R.id.emptyview_winehand) as CustomEmptyView


        // The header has no parent at inflation. It is attached to the adapter in initViews.
        headerView = LayoutInflater.from(activity).inflate(R.layout.header_winehand, null)
        // The title is looked up on the header itself, because the header is not part of rootView.
        tvTitle = headerView!!.findViewById(R.id.tv_header_winehand_title) as TextView

        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun loadData() {

        // A fetch happens only while the list is empty, so returning to the screen does not fetch
        // again.
        if (wineHands?.isEmpty()!!) {
            presenter?.getWineHand()
        }


    }

    override fun initViews() {

        wineHands = arrayListOf()

        presenter = WineHandPresenter(this)


        // The adapter is built over wineHands itself rather than a copy.
        adapter = object : QuickRecycleViewAdapter<WineHand>(R.layout.item_winehand, wineHands) {

            // Only the picture is bound, since each row stands for one image address.
            override fun onBindData(context: Context?, position: Int, item: WineHand?, itemLayoutId: Int, helper: ViewHelper?) {

                val iv = helper?.getView<ImageView>(R.id.iv_item_winehand_pic)
                // A reused row first cancels the load it started for its earlier item, so that
                // picture and height cannot land on it later.
                (iv?.getTag(R.id.iv_item_winehand_pic) as WineHandImageTarget?)?.let { Glide.clear(it) }
                // into returns the target, which is stored in the view's tag under the image
                // view's id so the next bind of this row can find and clear it.
                iv?.setTag(R.id.iv_item_winehand_pic, Glide.with(this@WineHandFragment)
                    .load(item?.img)
                    .asBitmap()
                    .into(WineHandImageTarget(iv)))

            }


        }
        val manager = LinearLayoutManager(activity)
        manager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = manager
        recyclerView.adapter = adapter
        adapter?.addHeaderView(headerView)

    }

    /**
     * Splits the comma-separated img field into one row each; for example, "a.jpg,b.jpg" adds
     * WineHand("", "a.jpg") and WineHand("", "b.jpg"). An empty img still gives one row with an
     * empty address. Rows are appended, so a second call keeps the earlier rows.
     */
    override fun showWineHand(wineHand: WineHand) {

        wineHand.img.split(",").forEach {
            val hand = WineHand("", it)
            wineHands?.add(hand)
        }

        tvTitle.text = wineHand.content

        // The full list, including any earlier rows, is handed to the adapter to refresh what it
        // shows.
        adapter?.adapterManager?.replaceAllItems(wineHands)

    }

    /**
     * Loading, finished loading and failure map to the empty view's progress, normal and no-data
     * states.
     */
    override fun showLoading() {

        emptyView.setInProgress()
    }

    override fun hideLoading() {
        emptyView.setNormalVisible()
    }

    override fun showLoadError() {
        emptyView.setNoData()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
