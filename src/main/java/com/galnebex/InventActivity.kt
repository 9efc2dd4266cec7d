/*
 * Displays the signed-in account's invite link and a QR code built from it, and lets the user
 * copy, save or share that link. The presenter is asked for the account's recommendation data, and
 * the link arrives back through showResult. That callback stores the link in inviteLink, renders
 * the QR code on a background thread into qrCode, and then shows both. Copy and share do nothing
 * while inviteLink is null, and save finds nothing to store until qrCode has been built.
 */
package com.galnebex

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.OnekeyShareTheme
import cn.sharesdk.sina.weibo.SinaWeibo
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.galnebex.R
import com.galnebex.base.BaseActivity
import com.galnebex.bean.RecommendMember
import com.galnebex.bean.Result
import com.galnebex.callback.RecommendView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.DateUtils
import com.galnebex.module.AppState
import com.galnebex.presenter.RecommendPresenter
import kotlinx.android.synthetic.main.activity_invent.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

class InventActivity : BaseActivity(), RecommendView.RecommendCallback {

    /**
     * Lazily built with this activity as its callback target, so results come back through
     * showResult, showLoading and hideLoading.
     */
    private val presenter by lazy { RecommendPresenter(this) }
    private val emptyview by lazy { CustomEmptyView(this) }

    /**
     * Stays null until showResult receives a non-null url; the copy button and the share menu item
     * check it before acting.
     */
    private var inviteLink: String? = null
    /**
     * Written on a background thread once the link arrives and read by the save listener; while it
     * is null, a save only hides the progress indicator.
     */
    private var qrCode: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_invent)
    }

    override fun initViews() {
        toolbar.setTitle(getString(R.string.recommend_code))

        // Throws if AppState.loginAccount is still null, so an account must be set before this screen
        // opens.
        presenter.loadRecommend(AppState.loginAccount!!)
        btn_invent_save.setOnClickListener(SaveClickListener())
        btn_invent_copy.setOnClickListener(View.OnClickListener {
            if (inviteLink == null)
                return@OnClickListener
            // Copies the title view's text rather than inviteLink itself; that view is only filled
            // once the QR code is ready.
            DateUtils.copyToClipboard(this, tv_invent_title.text.toString())
            Toast.makeText(this@InventActivity, R.string.success, Toast.LENGTH_SHORT).show()
        })
    }

    override fun showResult(result: Result) {
        // A null url leaves inviteLink null and the screen unchanged.
        result.url?.let {
            inviteLink = it
            emptyview.showSmallProgress()
            // The QR code is built off the UI thread and shown once ready
            doAsync {
                // Renders a 400 by 400 pixel code and passes the launcher icon as the logo bitmap.
                qrCode = CodeUtils.createImage(inviteLink, 400, 400, BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
                uiThread {
                    emptyview.hideSmallProgress()
                    tv_invent_title.text = inviteLink
                    iv_invent_code.setImageBitmap(qrCode)
                }
            }
        }
    }

    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    override fun showLoadFailed() {
        TODO("not implemented")
    }

    override fun showRecommendMembers(members: List<RecommendMember>) {
        TODO("not implemented")
    }

    private inner class SaveClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            emptyview.showSmallProgress()
            // The gallery insert runs off the UI thread, and the toasts are posted back to it.
            this@InventActivity.doAsync {
                try {
                    val bitmap = qrCode
                    if (bitmap != null) {
                        val date = Date(System.currentTimeMillis())
                        // The quoted IMG is literal text, followed by the year, then month, day,
                        // hour, minute and second with no separators; the appended random UUID
                        // keeps names distinct even within the same second.
                        val format = SimpleDateFormat("'IMG'-yyyy-MMddHHmmss", Locale.getDefault())
                        // insertImage returns the new image's URI as a string, or null when the
                        // insert fails, so the success toast appears only for a real result.
                        val result = MediaStore.Images.Media.insertImage(contentResolver, bitmap, format.format(date) + UUID.randomUUID().toString() + ".jpg", "this is a Photo")

                        uiThread {
                            emptyview.hideSmallProgress()
                            if (!result.isNullOrBlank()) {
                                Toast.makeText(this@InventActivity, R.string.success, Toast.LENGTH_SHORT).show()
                            }
                        }
                    } else emptyview.hideSmallProgress()
                } catch (e: Exception) {
                    emptyview.hideSmallProgress()
                    uiThread { Toast.makeText(this@InventActivity, R.string.fail, Toast.LENGTH_SHORT).show() }
                    e.printStackTrace()
                }
            }
        }
    }

    fun showShareDialog(context: Context, platformToShare: String?, silent: Boolean) {
        val oks = OnekeyShare()
        // The flag is inverted here, so the menu handler's true gives a non-silent share that
        // shows the dialog.
        oks.setSilent(!silent)
        // With no platform given, the user chooses one from the dialog's list.
        if (platformToShare != null) {
            oks.setPlatform(platformToShare)
        }

        oks.setTheme(OnekeyShareTheme.CLASSIC)
        oks.setDialogMode()
        oks.disableSSOWhenAuthorize()
        oks.setTitle(AppState.user?.nickname2 + "  邀请您加入美酒汇啦")
        oks.setTitleUrl(inviteLink)
        oks.setText(inviteLink)
        oks.setImageUrl("http://www.winestore.example/img/ic_launcher.png")

        oks.setUrl(inviteLink)
        oks.setComment("分享");
        oks.setSite(getString(R.string.app_name))
        oks.setSiteUrl(inviteLink)
        oks.setVenueName(getString(R.string.app_name))
        oks.setVenueDescription("要买酒，就来美酒汇吧！")

        // Sina Weibo is left out of the platform list shown to the user.
        oks.addHiddenPlatform(SinaWeibo.NAME)
        oks.show(context)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.recommend_code, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_share) {
            // Before the link has loaded the tap is ignored, but it is still reported as handled.
            if (inviteLink != null)
                showShareDialog(this, null, true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
