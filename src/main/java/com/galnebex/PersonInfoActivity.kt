/*
 * Shows and edits the logged-in user's profile. The presenter loads the account's data, and its
 * results come back through the callback methods that fill or redraw the rows. Each edit writes
 * only the changed field into the shared personInfo holder and sends that holder through the
 * presenter. Nickname, email and phone are edited with ProfileDialog, and sex with the radio
 * buttons. To replace the avatar, the user takes a photo or picks one from the album; the activity
 * crops the image, uploads it on a background thread and then shows it locally.
 */
package com.galnebex

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.signature.StringSignature
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.bean.PersonInfo
import com.galnebex.callback.PersonInfoView
import com.galnebex.controls.CircleTransformation
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.ProfileDialog
import com.galnebex.date.AppUtils
import com.galnebex.date.DateUtils
import com.galnebex.date.FileUtil
import com.galnebex.date.ImageUploader
import com.galnebex.module.AppState
import com.galnebex.module.EventBus
import com.galnebex.module.ServerConfig
import com.galnebex.presenter.PersonInfoPresenter
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import java.io.File

class PersonInfoActivity : BaseActivity(), PersonInfoView.PersonInfoCallback {

    lateinit var layoutAvatar: RelativeLayout
    lateinit var ivAvatar: ImageView
    lateinit var tvAccount: TextView
    lateinit var tvNickName: TextView
    lateinit var rbMale: RadioButton
    lateinit var rbFemale: RadioButton
    lateinit var tvEmail: TextView
    lateinit var tvPhone: TextView
    lateinit var tvAddress: TextView
    lateinit var tvUpdatePwd: TextView
    lateinit var emptyview: CustomEmptyView
    lateinit var bottomSheetDialog: BottomSheetDialog
    /**
     * Camera output file. It is set when the camera is launched and deleted when the 104 result
     * arrives.
     */
    var tempFile: File? = null
    var avatarFile: File? = null
    /**
     * Code of the field last edited in ProfileDialog: "0" nickname, "1" email, "2" phone.
     * showUpdateResult reads it, together with newValue, to choose which row to redraw.
     */
    var type: String? = null
    var newValue: String? = null
    var profileDialog: ProfileDialog? = null

    /**
     * Partial-update payload whose thirteen fields all start as null. Handlers set only the edited
     * field before calling updatePersonInfo, and showUpdateResult nulls nickname, email or phone
     * again after a success so they are not resent.
     */
    val personInfo = PersonInfo(null, null, null, null, null, null, null, null, null, null, null, null, null)

    var presenter: PersonInfoPresenter? = null
    /**
     * Set by AppUtils.cropImage for either image source and read when the 104 result arrives.
     */
    private var cropUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_person_info)
    }

    /**
     * Binds the views, then requests the profile. AppState.loginAccount must be non-null here and
     * in every update call, or the !! throws.
     */
    override fun initViews() {
        toolbar.title = getString(R.string.person_info)

        layoutAvatar = findViewById(R.id.layout_person_info_avatar) as RelativeLayout
        ivAvatar = findViewById(R.id.iv_person_info_avatar) as ImageView
        tvAccount = findViewById(R.id.tv_person_info_account) as TextView
        tvNickName = findViewById(R.id.tv_person_info_nickname) as TextView
        rbMale = findViewById(R.id.rb_person_info_male) as RadioButton
        rbFemale = findViewById(R.id.rb_person_info_female) as RadioButton
        tvEmail = findViewById(R.id.tv_person_info_email) as TextView
        tvPhone = findViewById(R.id.tv_person_info_phone) as TextView
        tvAddress = findViewById(R.id.tv_person_info_address) as TextView
        tvUpdatePwd = findViewById(R.id.tv_person_info_update_pwd) as TextView
        emptyview = findViewById(R.id.emptyview_person_info) as CustomEmptyView

        initBottomSheet()

        presenter = PersonInfoPresenter(this)
        presenter?.loadPersonInfo(AppState.loginAccount!!)

        profileDialog = ProfileDialog(this)

        // Default avatar, shown until showPersonInfo loads the server image into the same
        // ImageView.
        Glide.with(this).load(R.drawable.ic_default_avatar)
                .transform(CircleTransformation(this)).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(ivAvatar)

        // The type received here is the one the row's click handler set on the dialog before
        // showing it.
        profileDialog?.setOnEditListener(object : ProfileDialog.OnEditListener {
            override fun onEdit(value: String?, type: String?) {
                newValue = value
                this@PersonInfoActivity.type = type
                when (type) {
                    "0" -> personInfo.nickname = value
                    "1" -> {
                        // An invalid email shows a toast and returns before any update is sent,
                        // but type and newValue already hold the rejected input.
                        if (DateUtils.isEmail(value)) {
                            personInfo.eMail = value
                        } else {
                            Toast.makeText(this@PersonInfoActivity, R.string.enter_correct_email_format, Toast.LENGTH_SHORT).show()
                            return
                        }
                    }
                    "2" -> personInfo.memberMobile = value

                }
                // Sends the whole holder. Non-null fields are the ones set since their last
                // successful update, plus memberSex once it has been chosen.
                presenter?.updatePersonInfo(AppState.loginAccount!!, personInfo)
            }
        })

        // All three rows share one dialog. Each sets the type, the title and a length limit (20,
        // 50 or 11) before showing it.
        tvNickName.setOnClickListener {
            profileDialog?.type = "0"
            profileDialog?.title = getString(R.string.nickname)
            profileDialog?.updateLimit(20)
            profileDialog?.showDialog()

        }

        tvEmail.setOnClickListener {
            profileDialog?.type = "1"
            profileDialog?.title = getString(R.string.binder_email)
            profileDialog?.updateLimit(50);
            profileDialog?.showDialog()
        }

        tvPhone.setOnClickListener {
            profileDialog?.type = "2"
            profileDialog?.title = getString(R.string.binder_phone)
            profileDialog?.updateLimit(11)
            profileDialog?.showDialog()
        }

        tvAddress.setOnClickListener { startActivity<AddressActivity>()
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
        }

        // memberSex is stored as the localized string, matching the comparison in showPersonInfo.
        // It is never cleared after a success, so it goes along with later updates.
        rbMale.setOnClickListener {
            if (rbMale.isChecked) {
                personInfo.memberSex = getString(R.string.male)
                presenter?.updatePersonInfo(AppState.loginAccount!!, personInfo)
            }
        }
        rbFemale.setOnClickListener {
            if (rbFemale.isChecked) {
                personInfo.memberSex = getString(R.string.female)
                presenter?.updatePersonInfo(AppState.loginAccount!!, personInfo)
            }
        }

        tvUpdatePwd.setOnClickListener { startActivity<UpdatePwdActivity>()
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
        }

        layoutAvatar.setOnClickListener {
            bottomSheetDialog.show()
        }


    }

    /**
     * The parameter shadows the personInfo field, so loaded data is shown but not copied into the
     * update holder. getClass2 values 0 to 3 map to named levels and any other value to the
     * join-manager level. For account "abc" the row reads "label : abc(level)" with "abc(level)"
     * highlighted.
     */
    override fun showPersonInfo(personInfo: PersonInfo) {
        val user = AppState.user

        val level = when (user!!.getClass2()) {
            0 -> getString(R.string.level_member)
            1 -> getString(R.string.level_member_manager)
            2 -> getString(R.string.level_member_garden)
            3 -> getString(R.string.level_member_principal)
            else -> getString(R.string.level_member_join_manager)
        }
        val account = getString(R.string.account) + " : " + personInfo.getAccount() + "(" + level + ")"
        // The gray color is converted to a hex string and parsed back to an int for highlightText.
        val accountSpannable = DateUtils.highlightText(account, personInfo.getAccount() + "(" + level + ")", Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this, R.color.colorLightGray))))
        tvAccount.text = accountSpannable
        val nick = getString(R.string.nickname) + " : " + personInfo.getNickname()
        val nickSpannable = DateUtils.highlightText(nick, personInfo.getNickname()!!, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this, R.color.colorLightGray))))
        tvNickName.text = nickSpannable
        // If memberSex matches neither localized string, neither radio button is checked.
        if (personInfo.getMemberSex() == getString(R.string.male)) {
            rbMale.isChecked = true
        }
        if (personInfo.getMemberSex() == getString(R.string.female)) {
            rbFemale.isChecked = true
        }
        // Email, mobile and image must be non-null because of the !!. Empty values leave the row
        // with its layout text.
        if (personInfo.getEMail()!!.isNotEmpty()) {
            val email = getString(R.string.binder_email) + " : " + personInfo.getEMail()
            val emailSpannable = DateUtils.highlightText(email, personInfo.getEMail()!!, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this, R.color.colorLightGray))))
            tvEmail.text = emailSpannable
        }
        if (personInfo.getMemberMobile()!!.isNotEmpty()) {
            val phone = getString(R.string.binder_phone) + " : " + personInfo.getMemberMobile()
            val phoneSpannable = DateUtils.highlightText(phone, personInfo.getMemberMobile()!!, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this, R.color.colorLightGray))))
            tvPhone.text = phoneSpannable
        }
        if (personInfo.getImg()!!.isNotEmpty()) {
            // The stored image path is appended to ServerConfig.uploadUrl.
            Glide.with(this).load(ServerConfig.uploadUrl + personInfo.getImg())
                    .transform(CircleTransformation(this)).crossFade(1000).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(ivAvatar)
        }
    }

    /**
     * A success is detected only by an exact match with the fixed literal; any other message just
     * appears as a toast. On success, the row chosen by type is redrawn with newValue and that
     * field is cleared from the holder.
     */
    override fun showUpdateResult(result: String) {
        Toast.makeText(this, result, Toast.LENGTH_SHORT).show()
        if (result == "更新成功") {
            // type and newValue are not reset here. A later success, such as one from a sex
            // change, repeats this redraw with the same value.
            if (type != null) {
                when (type) {
                    "0" -> {
                        val nick = getString(R.string.nickname) + " : " + newValue
                        val nickSpannable = DateUtils.highlightText(nick, newValue!!, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this, R.color.colorLightGray))))
                        tvNickName.text = nickSpannable
                        personInfo.nickname = null
                    }
                    "1" -> {
                        val email = getString(R.string.binder_email) + " : " + newValue
                        val emailSpannable = DateUtils.highlightText(email, newValue!!, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this, R.color.colorLightGray))))
                        tvEmail.text = emailSpannable
                        personInfo.eMail = null
                    }
                    "2" -> {
                        val phone = getString(R.string.binder_phone) + " : " + newValue
                        val phoneSpannable = DateUtils.highlightText(phone, newValue!!, Color.parseColor(DateUtils.colorToHex(ContextCompat.getColor(this, R.color.colorLightGray))))
                        tvPhone.text = phoneSpannable
                        personInfo.memberMobile = null
                    }
                }
            }
        }
    }

    override fun showPasswordChangeResult(error: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    /**
     * A load error only stops the progress indicator; the rows keep their current text.
     */
    override fun showLoadError() {
        emptyview.hideSmallProgress()
    }

    /**
     * Builds the avatar-source sheet. The views are looked up as nullable, so a missing id just
     * leaves that option without a handler.
     */
    private fun initBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(this)
        bottomSheetDialog.setContentView(R.layout.dialog_bottom_sheet)
        val photo = bottomSheetDialog.findViewById(R.id.tv_dialog_bottom_sheet_take_photo) as TextView?
        val album = bottomSheetDialog.findViewById(R.id.tv_dialog_bottom_sheet_choice_photo) as TextView?
        val cancel = bottomSheetDialog.findViewById(R.id.tv_dialog_bottom_sheet_cancel) as TextView?

        photo?.setOnClickListener {
            // The camera opens only when checkSdCard passes; otherwise the sheet stays open. The
            // fixed file name means each capture overwrites the previous one.
            if (FileUtil.checkSdCard(this)) {
                bottomSheetDialog.dismiss()
                tempFile = File(AppState.tempDirectory, "temp.jpg")
                val takePictureIntent = AppUtils.cameraIntent(tempFile!!)
                // Request code 102 routes the camera result in onActivityResult.
                startActivityForResult(takePictureIntent, 102)
            }
        }

        album?.setOnClickListener {
            bottomSheetDialog.dismiss()
            val pickIntent = AppUtils.albumIntent()
            // Request code 103 routes the album result in onActivityResult.
            startActivityForResult(pickIntent, 103)
        }

        cancel?.setOnClickListener {
            bottomSheetDialog.dismiss()
        }
    }

    /**
     * Any result other than RESULT_OK returns at once, which also skips the super call at the end.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            102 -> {//拍照
                try {
                    // The camera result ignores data and reads the file given to the camera
                    // intent.
                    val tempUri = Uri.fromFile(tempFile)
                    cropUri = AppUtils.cropImage(this, tempUri, 300, 300)

                } catch (ex: Exception) {
                    // On failure cropUri keeps its previous value, which may be null.
                    Toast.makeText(this, R.string.no_photo, Toast.LENGTH_SHORT).show()
                }

            }
            103 -> {//相册
                if (data != null) {
                    try {
                        // The album result carries the chosen image's Uri in data.data; with no
                        // Uri nothing is cropped.
                        val albumUri = data.data
                        if (albumUri != null) {
                            cropUri = AppUtils.cropImage(this, albumUri, 300, 300)
                        }
                    } catch (e: Exception) {
                        Toast.makeText(this, R.string.no_photo, Toast.LENGTH_SHORT).show()
                    }

                }
            }
            104 -> {//回调
                // The temporary photo is deleted before the upload, whichever source produced the
                // crop.
                if (tempFile != null && tempFile!!.exists()) {
                    tempFile!!.delete()
                }
                if (cropUri != null) {
                    // The crop Uri is resolved to a file path, and that file is both uploaded and
                    // later shown.
                    val filePath = FileUtil.getFilePath(this, cropUri!!)
                    avatarFile = File(filePath)
                    emptyview.showSmallProgress()
                    // The upload runs off the main thread. The URL passes the login account and
                    // the file name as query parameters.
                    doAsync {
                        val url = "${ServerConfig.baseUrl}acc_edit.php?account=${AppState.loginAccount!!}&img=${avatarFile!!.name}"
                        val uploaded = ImageUploader.uploadFile(avatarFile, url)
                        uiThread {
                            if (uploaded) {
                                // The timestamp signature makes Glide skip any cached image for
                                // the same path, so the new avatar appears.
                                Glide.with(this@PersonInfoActivity).load(filePath).transform(CircleTransformation(this@PersonInfoActivity))
                                        .crossFade().signature(StringSignature(System.currentTimeMillis().toString())).into(ivAvatar)

                                // Posts the local path on EventBus in a BaseEvent with code 105,
                                // so other listeners get the new avatar.
                                EventBus.post(BaseEvent(105,filePath))
                                Toast.makeText(this@PersonInfoActivity, R.string.success, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(this@PersonInfoActivity, R.string.fail, Toast.LENGTH_SHORT).show()
                            }
                            // The progress indicator is hidden after both a successful and a
                            // failed upload.
                            emptyview.hideSmallProgress()
                        }
                    }

                }
            }
        }
        // Reached only for RESULT_OK results, after the matching branch has run.
        super.onActivityResult(requestCode, resultCode, data)
    }


}
