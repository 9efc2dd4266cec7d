/*
 * A login screen that hands the phone number and password to LoginPresenter, which answers through
 * the UserView.UserCallback methods. On success, showUser stores the user in AppState and saves
 * the account and the typed password, each passed through Security.EncryStrHex, in shared
 * preferences under "myA" and "myP". It then clears the activity stack and opens MainActivity. The
 * forgot-password link opens a ProfileDialog whose text goes to presenter.forgotPassword. The
 * loading callbacks show and dismiss a CustomEmptyView upload dialog.
 */
package com.galnebex

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.Selection
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galnebex.base.BaseActivity
import com.galnebex.bean.User
import com.galnebex.callback.UserView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.controls.ProfileDialog
import com.galnebex.date.DateUtils
import com.galnebex.date.SharedPrefsUtil
import com.galnebex.module.ActivityStack
import com.galnebex.module.AppState
import com.galnebex.module.Security
import com.galnebex.presenter.LoginPresenter
import org.jetbrains.anko.longToast
import org.jetbrains.anko.toast

class LoginActivity : BaseActivity(), UserView.UserCallback {
    lateinit var cbPwdVisible: CheckBox
    lateinit var etAccount: EditText
    lateinit var etPwd: EditText
    lateinit var btnLogin: Button
    lateinit var tvForgetPwd: TextView
    lateinit var tvRegister: TextView

    lateinit var emptyView: CustomEmptyView
    var presenter: LoginPresenter?=null
    var profileDialog:ProfileDialog?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_login)
    }

    /**
     * Every lateinit view is bound here, so none may be read before initViews runs.
     */
    override fun initViews() {
        emptyView = CustomEmptyView(this)
        cbPwdVisible = findViewById(R.id.iv_login_pwdvisible) as CheckBox
        etAccount = findViewById(R.id.et_login_account) as EditText
        etPwd = findViewById(R.id.et_login_password) as EditText
        btnLogin = findViewById(R.id.btn_login) as Button
        tvRegister = findViewById(R.id.tv_login_register) as TextView
        tvForgetPwd = findViewById(R.id.tv_login_forget_pwd) as TextView

        profileDialog = ProfileDialog(this)
        profileDialog?.setTitle(getString(R.string.enter_phone))
        var hint = getString(R.string.enter_phone)
        // Both hints are set through DateUtils.setHintWithSize with size 14.
        DateUtils.setHintWithSize(etAccount, hint, 14)
        hint = getString(R.string.enter_password)
        DateUtils.setHintWithSize(etPwd, hint, 14)

        toolbar.setTitle(getString(R.string.login))
        presenter= LoginPresenter(this)
        btnLogin.setOnClickListener {
            // Only empty input is rejected, so a whitespace-only account or password still reaches
            // the presenter, and the text is sent untrimmed.
            if(etAccount.text.isNullOrEmpty()) {
                etAccount.error = getString(R.string.enter_phone)
                return@setOnClickListener
            }
            if(etPwd.text.isNullOrEmpty()) {
                etPwd.error = getString(R.string.enter_password)
                return@setOnClickListener
            }
            presenter?.login(this, etAccount.text.toString(), etPwd.text.toString())
        }
        tvForgetPwd.setOnClickListener {
            profileDialog?.showDialog()
        }
        tvRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
        // After each inputType switch, the selection is moved to the end of the text so the caret
        // stays after the last character. The visible mode sets only the visible-password
        // variation, while the hidden mode combines the password variation with TYPE_CLASS_TEXT.
        cbPwdVisible.setOnCheckedChangeListener { buttonView, isChecked ->
            if(isChecked) {
                etPwd.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                Selection.setSelection(etPwd.getText(), etPwd.getText().length)
            } else {
                etPwd.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
                Selection.setSelection(etPwd.getText(), etPwd.getText().length)
            }
        }
        profileDialog?.setOnEditListener(object : ProfileDialog.OnEditListener {
            override fun onEdit(text: String?, type: String?) {
                // The text!! throws if the dialog reports null, and the type argument is ignored.
                presenter?.forgotPassword(text!!)
            }
        })
    }

    override fun showUser(user: User) {
        AppState.setUser(user)
        AppState.setAccount(user.maccount2)
        var security = Security()
        // The account comes from the returned User, but the password is read again from etPwd, so
        // that field must still hold what was submitted.
        var encrypted = security.EncryStrHex(user.maccount2, Constant.DES_KEY)
        SharedPrefsUtil.put(this, "myA", encrypted)
        encrypted = security.EncryStrHex(etPwd.text.toString(), Constant.DES_KEY)
        SharedPrefsUtil.put(this, "myP", encrypted)
        // All existing activities are finished before MainActivity starts, so it becomes the only
        // screen, entered with the same slide animation as registration.
        ActivityStack.finishAllActivities()
        startActivity(Intent(this, MainActivity::class.java))
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
    }

    override fun showLoading() {
        emptyView.showUploadDialog()
    }

    override fun hideLoading() {
        emptyView.dismissUploadDialog()
    }

    /**
     * hideLoading and dismissLoading both close the same upload dialog.
     */
    override fun dismissLoading() {
        emptyView.dismissUploadDialog()
    }

    /**
     * Presenter messages use a long toast, while login errors use a short one.
     */
    override fun showUserMessage(error_msg: String) {
        longToast(error_msg)
    }

    override fun showLoginError(s: String) {
        toast(s)
    }

    /**
     * Logout results are ignored on this screen.
     */
    override fun showLogoutResult(s: String) {
    }


}
