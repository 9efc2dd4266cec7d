/*
 * Drives the personal-centre tab. onCreateView binds the avatar and nickname views, and initViews
 * creates a UserCenterPresenter that reports back to this fragment and an OrderPresenter whose
 * callback only handles order counts. loadData fills the name and avatar from AppState and
 * requests the figures, which arrive in showPersonCenter and are written into the six label views
 * held in statViews. Row taps open account screens through startScreen; a tap on the bonus figure
 * starts a check, then an optional claim, through showBonus and the dialog; a tap on orders
 * fetches counts first. Event-bus messages refresh the avatar or the figures.
 */
package com.galnebex

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galnebex.base.BaseFragment
import com.galnebex.bean.Bonus
import com.galnebex.bean.Message
import com.galnebex.bean.OrderDetail
import com.galnebex.bean.Orders
import com.galnebex.bean.PersonCenter
import com.galnebex.bean.Quantity
import com.galnebex.bean.SubmitOrder
import com.galnebex.callback.OrderView
import com.galnebex.callback.PersonCenterView
import com.galnebex.controls.AlertHintDialog
import com.galnebex.controls.CustomEmptyView
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.presenter.OrderPresenter
import com.galnebex.presenter.UserCenterPresenter
import java.util.ArrayList

/**
 * 个人中心: the Personal tab of MainActivity (fragment_main_personcenter in content_main). It shows
 * the logged-in user and the figures of mycenter.php, and each row opens one of the account screens.
 */
class PersonCenterFragment : BaseFragment(), PersonCenterView.PersonCenterCallback {

    private lateinit var ivAvatar: ImageView
    private lateinit var tvNickname: TextView
    private lateinit var statViews: Map<Int, TextView>
    /**
     * Both presenters are created in initViews; until then they are null and every call made
     * through them with ?. is skipped.
     */
    private var presenter: UserCenterPresenter? = null
    private var orderPresenter: OrderPresenter? = null
    /**
     * Built lazily with activity!!, but only showLoading and hideLoading touch it, and both first
     * check for a live activity, so it is never created while detached.
     */
    private val emptyView by lazy { CustomEmptyView(activity!!) }
    /**
     * Also lazy, but first touched in initViews when the confirm listener is attached, so the
     * activity must be present at that point.
     */
    private val bonusDialog by lazy { AlertHintDialog(activity!!) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_person_center, container, false)
        ivAvatar = rootView.findViewById(R.id.iv_person_center_avatar) as ImageView
        tvNickname = rootView.findViewById(R.id.tv_person_center_nickname) as TextView
        // ivAvatar and tvNickname are lateinit, so binding them here keeps them ready for loadData
        // and showAvatar; the returned view is whatever BaseFragment gives back.
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initViews() {
        presenter = UserCenterPresenter(this)
        // Only the order counts matter here; the list, detail, message and submit replies are left
        // empty because this fragment only ever calls loadQuantities.
        orderPresenter = OrderPresenter(object : OrderView.OrderCallback {
            // The order counts per status go to the order manager, in the order of its rows.
            override fun showQuantities(list: MutableList<Quantity>) {
                // Copying into an ArrayList lets putExtra pick its Serializable overload, which a
                // plain MutableList does not match.
                startScreen(OrderManagerActivity::class.java, Intent().putExtra("listQuantity", ArrayList(list)))
            }

            override fun showLoadFailed() {
                // The progress is cleared here too, so a failed count request does not leave the
                // spinner showing.
                hideLoading()
                activity?.let { Toast.makeText(it, R.string.person_center_load_failed, Toast.LENGTH_SHORT).show() }
            }

            // Both presenters share the fragment's one small progress indicator.
            override fun showLoading() = this@PersonCenterFragment.showLoading()
            override fun hideLoading() = this@PersonCenterFragment.hideLoading()
            override fun showOrders(list: MutableList<Orders>) {}
            override fun showOrderDetail(orderDetail: OrderDetail) {}
            override fun showOrderMessage(message: Message) {}
            override fun showSubmitResult(submitOrder: SubmitOrder) {}
        })

        // Figures from mycenter.php, each under its label.
        statViews = mapOf(R.string.person_center_fx to R.id.tv_person_center_fx,
                R.string.person_center_acount to R.id.tv_person_center_acount,
                R.string.person_center_gr to R.id.tv_person_center_gr,
                R.string.person_center_yd to R.id.tv_person_center_yd,
                R.string.person_center_xf to R.id.tv_person_center_xf,
                R.string.person_center_hlcount to R.id.tv_person_center_hlcount)
                .mapValues { rootView.findViewById(it.value) as TextView }

        // One row per screen; "my reviews" is CommentActivity without a ware id.
        mapOf(R.id.layout_person_center_info to PersonInfoActivity::class.java,
                R.id.tv_person_center_address to AddressActivity::class.java,
                R.id.tv_person_center_favourite to FavouriteActivity::class.java,
                R.id.tv_person_center_compare to CompareActivity::class.java,
                R.id.tv_person_center_comment to CommentActivity::class.java,
                R.id.tv_person_center_recharge to RechargeActivity::class.java,
                R.id.tv_person_center_balance to BalanceActivity::class.java,
                R.id.tv_person_center_withdraw to WithdrawActivity::class.java,
                R.id.tv_person_center_wallet_record to WalletRecordActivity::class.java,
                R.id.tv_person_center_equity to EquityStatementActivity::class.java,
                R.id.tv_person_center_recommend to RecommendActivity::class.java,
                R.id.tv_person_center_invent to InventActivity::class.java,
                R.id.tv_person_center_post to PostActivity::class.java,
                R.id.tv_person_center_verify to VerifyActivity::class.java)
                .forEach { (id, screen) -> rootView.findViewById<View>(id).setOnClickListener { startScreen(screen, Intent()) } }
        // A tap on 红利 asks fh.php whether there is a bonus to claim; confirming claims it (lcfh.php).
        statViews.getValue(R.string.person_center_hlcount).setOnClickListener { presenter?.loadBonus() }
        // Confirming claims the bonus and closes the dialog; cancelling does nothing here.
        bonusDialog.setOnAlertListener(object : AlertHintDialog.OnAlertListener {
            override fun onConfirm(params: Array<out Any>?) {
                presenter?.claimBonus()
                bonusDialog.dismissDialog()
            }

            override fun onCancel() {}
        })
        rootView.findViewById<View>(R.id.tv_person_center_orders).setOnClickListener {
            // loginAccount must be set at this point; the counts come back in showQuantities,
            // which opens the order manager with them.
            orderPresenter?.loadQuantities(AppState.loginAccount!!)
        }

        // Any other event code is ignored; the subscription is added to subscriptions from
        // BaseFragment.
        subscriptions.add(EventBus.events.subscribe { event ->
            when (event.msgWhat) {
                // 105: the avatar was changed; obj is the new image file
                105 -> showAvatar(event.obj.toString())
                // 113: an order changed, so the figures are fetched again
                113 -> presenter?.loadPersonCenter()
            }
        })
    }

    /**
     * Name and avatar come from the cached AppState.user without a request: with no user or no
     * nickname2 the info label is shown, and with no img the avatar view is left as it is. Only
     * then are the figures fetched.
     */
    override fun loadData() {
        tvNickname.text = AppState.user?.nickname2 ?: getString(R.string.person_center_info)
        AppState.user?.img?.let { showAvatar(it) }
        presenter?.loadPersonCenter()
    }

    private fun showAvatar(image: String) {
        // The placeholder and the error image are both the default avatar, and
        // DiskCacheStrategy.NONE keeps Glide from storing or reading a disk copy, so a new image
        // from event 105 is loaded fresh.
        Glide.with(this).load(image)
                .placeholder(R.drawable.ic_person_center_avatar)
                .error(R.drawable.ic_person_center_avatar)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ivAvatar)
    }

    /**
     * Does nothing once the fragment has no activity; otherwise it points the given intent,
     * keeping any extras already on it, at the screen and applies the push-left enter and exit
     * animations.
     */
    private fun startScreen(screen: Class<out AppCompatActivity>, intent: Intent) {
        val context = activity ?: return
        startActivity(intent.setClass(context, screen))
        context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    override fun showPersonCenter(personCenter: PersonCenter) {
        val values = mapOf(R.string.person_center_fx to personCenter.fx,
                R.string.person_center_acount to personCenter.acount,
                R.string.person_center_gr to personCenter.gr,
                R.string.person_center_yd to personCenter.yd,
                R.string.person_center_xf to personCenter.xf,
                R.string.person_center_hlcount to personCenter.hlcount)
        // Labels and figures are matched by the label resource id shared with statViews; each view
        // shows its label, a line break, then the figure. A null figure shows as 0, so with acount
        // null the account view reads its label with 0 on the next line.
        statViews.forEach { (label, view) -> view.text = getString(label) + "\n" + (values[label] ?: "0") }
    }

    /**
     * Routed through showCenterMessage, so an action reply is toasted and also reloads the
     * figures.
     */
    override fun showActionMessage(message: Message) = showCenterMessage(message)

    override fun showBonus(bonus: Bonus) {
        // The claim dialog opens only when both see and fh are positive, with fh formatted into
        // its title. For example, see 1 with fh 0 skips the dialog and shows msg instead, and a
        // null msg shows nothing at all.
        if (bonus.see > 0 && bonus.fh > 0) {
            bonusDialog.setTitle(getString(R.string.person_center_claim_bonus, bonus.fh))
            bonusDialog.showDialog()
        } else {
            bonus.msg?.let { showCenterMessage(Message(it)) }
        }
    }

    override fun showCenterMessage(message: Message) {
        activity?.let { Toast.makeText(it, message.msg, Toast.LENGTH_SHORT).show() }
        // Every message shown here also refreshes the figures, so they reflect whatever action
        // produced the message.
        presenter?.loadPersonCenter()
    }

    override fun showLoading() {
        // activity?.isFinishing == false is also false for a null activity, so the indicator is
        // only touched while a live activity is attached.
        if (activity?.isFinishing == false) emptyView.showSmallProgress()
    }

    override fun hideLoading() {
        if (activity?.isFinishing == false) emptyView.hideSmallProgress()
    }
}
