/*
 * Lets the logged-in user change their password. initViews binds the three password fields, the
 * show-password checkbox and the confirm button. The button runs a chain of field checks before
 * handing the old and new passwords to PersonInfoPresenter.changePassword. The presenter answers
 * through the PersonInfoCallback methods: showLoading and hideLoading drive a small progress
 * indicator, and showPasswordChangeResult toasts the message and, on the success text, saves the
 * new password and leaves. All view fields are lateinit and are assigned only in initViews, so
 * nothing may use them before it runs.
 */
package com.galnebex

import android.os.Bundle
import android.text.InputType
import android.text.Selection
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast
import com.galnebex.base.BaseActivity
import com.galnebex.bean.PersonInfo
import com.galnebex.callback.PersonInfoView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.DateUtils
import com.galnebex.date.SharedPrefsUtil
import com.galnebex.module.AppState
import com.galnebex.module.Security
import com.galnebex.presenter.PersonInfoPresenter

class UpdatePwdActivity : BaseActivity(), PersonInfoView.PersonInfoCallback {

    lateinit var etOrgin: EditText
    lateinit var etNew: EditText
    lateinit var etConfirm: EditText
    lateinit var cbDisplay: CheckBox
    lateinit var btnSure: Button
    lateinit var emptyview: CustomEmptyView

    /**
     * Created in initViews with this activity as its callback; it is nullable, so the safe call at
     * the submit step does nothing if it was never set.
     */
    var presenter: PersonInfoPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_update_pwd)
    }

    override fun initViews() {
        toolbar.setTitle(getString(R.string.update_pwd))
        etOrgin = findViewById(R.id.et_update_pwd_orgin) as EditText
        etNew = findViewById(R.id.et_update_pwd_new) as EditText
        etConfirm = findViewById(R.id.et_update_pwd_confirm) as EditText
        cbDisplay = findViewById(R.id.cb_update_pwd_display) as CheckBox
        btnSure = findViewById(R.id.btn_update_pwd_sure) as Button
        // Progress holder used only by showLoading and hideLoading.
        emptyview = CustomEmptyView(this)

        DateUtils.setHintWithSize(etOrgin, getString(R.string.enter_orgin_pwd), 14)
        DateUtils.setHintWithSize(etNew, getString(R.string.enter_new_pwd), 14)
        DateUtils.setHintWithSize(etConfirm, getString(R.string.enter_confirm_pwd), 14)


        presenter = PersonInfoPresenter(this)

        // The checks run in order and stop at the first failure, which puts an error on that field
        // alone. With the old password filled, new "abc12" fails the six-character minimum, while
        // new "abcdef" with confirm "abcdeg" fails only the match check on the confirm field.
        btnSure.setOnClickListener {
            if (etOrgin.text.isNullOrEmpty()) {
                etOrgin.error = getString(R.string.enter_orgin_pwd)
                return@setOnClickListener
            }

            if (etNew.text.isNullOrEmpty()) {
                etNew.error = getString(R.string.enter_new_pwd)
                return@setOnClickListener
            }
            if (etNew.text.length < 6) {
                etNew.error = getString(R.string.min_password_length)
                return@setOnClickListener
            }

            if (etConfirm.text.isNullOrEmpty()) {
                etConfirm.error = getString(R.string.enter_confirm_pwd)
                return@setOnClickListener
            }

            if (etNew.text.toString() != etConfirm.text.toString()) {
                etConfirm.error = getString(R.string.pwd_no_identical)
                return@setOnClickListener
            }

            // The !! throws if no account is logged in; both passwords are sent exactly as typed,
            // without trimming.
            presenter?.changePassword(AppState.loginAccount!!, etOrgin.text.toString(), etNew.text.toString())

        }


        // Switches all three fields together between visible and masked text, then puts the caret
        // back at the end of each field's text after its input type changes.
        cbDisplay.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                etOrgin.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                Selection.setSelection(etOrgin.text, etOrgin.text.length)

                etNew.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                Selection.setSelection(etNew.text, etNew.text.length)

                etConfirm.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                Selection.setSelection(etConfirm.text, etConfirm.text.length)

            } else {
                etOrgin.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                Selection.setSelection(etOrgin.text, etOrgin.text.length)

                etNew.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                Selection.setSelection(etNew.text, etNew.text.length)

                etConfirm.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                Selection.setSelection(etConfirm.text, etConfirm.text.length)
            }
        }
    }


    override fun showPersonInfo(personInfo: PersonInfo) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showLoadError() {
    }

    override fun showUpdateResult(s: String) {
        throw UnsupportedOperationException("not implemented")
    }

    override fun showPasswordChangeResult(s: String) {
        Toast.makeText(this@UpdatePwdActivity, s, Toast.LENGTH_SHORT).show()
        // Only this exact literal counts as success; any other message is just shown and the
        // screen stays open.
        if (s == "操作成功") {
            // Stores the value Security().EncryStrHex gives for the new password and
            // Constant.DES_KEY under the "myP" preference key, read from the field before the
            // screen is left.
            SharedPrefsUtil.put(this, "myP", Security().EncryStrHex(etNew.text.toString(), Constant.DES_KEY))
            onNavigationBack()
        }
    }

    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

}
