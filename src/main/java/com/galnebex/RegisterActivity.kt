/*
 * Runs the account registration screen: it checks the form, asks RegisterPresenter to send a
 * verification code or to register, and gets the outcome back through the MessageCallback methods.
 * When showError receives the registration-success text, the screen stores the credentials and
 * signs in through a lazily built LoginPresenter. That presenter's callbacks then open
 * MainActivity, or LoginActivity if sign-in reports a message, and close this screen. A 60-second
 * CountDownTimer keeps the send-code label disabled between requests, and finish cancels it.
 */
package com.galnebex

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.galnebex.base.BaseActivity
import com.galnebex.bean.Message
import com.galnebex.bean.User
import com.galnebex.callback.MessageView
import com.galnebex.callback.UserView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.DateUtils
import com.galnebex.date.SharedPrefsUtil
import com.galnebex.module.AppState
import com.galnebex.module.Security
import com.galnebex.presenter.LoginPresenter
import com.galnebex.presenter.RegisterPresenter
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import java.lang.ref.WeakReference
import java.util.regex.Pattern

class RegisterActivity : BaseActivity(), MessageView.MessageCallback {

    lateinit var etPhone: EditText
    lateinit var etCode: EditText
    lateinit var etPwd: EditText
    lateinit var etConfirmPwd: EditText
    lateinit var tvSendCode: TextView
    lateinit var cbTips: CheckBox
    lateinit var btnRegister: Button

    private lateinit var registerPresenter: RegisterPresenter

    lateinit var emptyview :CustomEmptyView
    /**
     * Built only on first use, which is the login after a successful registration. Every callback
     * that navigates first hides the small progress shown in showError. showUser stores the user
     * and its account before opening MainActivity. showUserMessage falls back to LoginActivity, so
     * the user still leaves this screen.
     */
    private val loginPresenter : LoginPresenter  by lazy { LoginPresenter(object : UserView.UserCallback{
        override fun dismissLoading() {
            emptyview.hideSmallProgress()
        }

        override fun showUser(user: User) {
            emptyview.hideSmallProgress()
            AppState.setUser(user)
            AppState.setLoginAccount(user.maccount2)
            startActivity<MainActivity>()
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
            onNavigationBack()
        }

        override fun showLogoutResult(message: String) {

        }

        override fun hideLoading() {

        }

        override fun showLoading() {

        }

        override fun showLoginError(message: String) {

        }

        override fun showUserMessage(error_msg: String) {
            emptyview.hideSmallProgress()
            startActivity<LoginActivity>()
            overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out)
            onNavigationBack()
        }

    }) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_register)
    }

    /**
     * Assigns every lateinit view field, so reading any of them before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun initViews() {
        toolbar.title = getString(R.string.register)
        etPhone = find(R.id.et_register_phone)
        etCode = find(R.id.et_register_code)
        etPwd = find(R.id.et_register_pwd)
        etConfirmPwd = find(R.id.et_register_confirmpwd)
        tvSendCode = find(R.id.tv_register_sendcode)
        cbTips = find(R.id.cb_register_tips)
        btnRegister = find(R.id.btn_register)
        emptyview = CustomEmptyView(this)
        DateUtils.setHintWithSize(etPhone,getString(R.string.enter_phone),14)
        DateUtils.setHintWithSize(etCode,getString(R.string.enter_valide_code),14)
        DateUtils.setHintWithSize(etPwd,getString(R.string.enter_password),14)
        DateUtils.setHintWithSize(etConfirmPwd,getString(R.string.enter_confirm_password),14)
        registerPresenter = RegisterPresenter(this)
        // Checks run in a fixed order and only the first failing field gets an error. For example,
        // a 5-character password stops at the length check, and the confirm field is not looked
        // at. Nothing is validated at all until the tips box is checked.
        btnRegister.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if(cbTips.isChecked){
                    if(etPhone.text.isNullOrEmpty()){
                        etPhone.error = getString(R.string.enter_phone);
                    }else if(etCode.text.isNullOrEmpty()){
                        etCode.error = getString(R.string.enter_valide_code);

                    }else if(etPwd.text.isNullOrEmpty()){
                        etPwd.error = getString(R.string.enter_password);

                    }else if(etPwd.text.length < 6){
                        etPwd.error = getString(R.string.min_password_length);

                    }else if(etConfirmPwd.text.isNullOrEmpty()){
                        etConfirmPwd.error = getString(R.string.enter_confirm_password);

                    }else if(etPwd.text.toString() != etConfirmPwd.text.toString()){
                        etConfirmPwd.error = getString(R.string.pwd_no_identical);
                    }else{
                        registerPresenter.register(etPhone.text.toString(),etPwd.text.toString(),etCode.text.toString())
                    }
                }else{
                    Toast.makeText(this@RegisterActivity,R.string.register_tip, Toast.LENGTH_SHORT).show()
                }
            }
        })
        // The label is disabled as soon as a code is requested and re-enabled only by the timer's
        // onFinish, which blocks repeat requests for 60 seconds.
        tvSendCode.setOnClickListener {
            if(etPhone.text.isNullOrEmpty()){
                Toast.makeText(this@RegisterActivity,R.string.enter_phone, Toast.LENGTH_SHORT).show()
            }else{
                registerPresenter.sendVerificationCode(etPhone.text.toString())
                tvSendCode.isEnabled = false
                countDownTimer.start()
            }
        }
        var linkTitles = arrayOf(getString(R.string.user_rules));
        val span = SpannableString(getString(R.string.register_tips));
        // Turn every occurrence of the rules title in the tip text into a link to the rules page
        linkTitles.asSequence().map {
            // The title is compiled as a regular expression, so any regex metacharacters in the
            // translated string change what matches.
            Pattern.compile(it)
        }.map {
            it.matcher(span)
        }.forEach {
            while(it.find()){
                val start = it.start();
                val end = it.end();
                // Each match gets its own span. EXCLUSIVE_INCLUSIVE means text inserted right
                // after the match joins the link, but text inserted before it does not.
                val linkSpan =   ActivityLinkSpan(this, Intent(this,WebActivity::class.java).putExtra("url","http://www.appsite.example/app/about.php?typeid=7"))
                span.setSpan(linkSpan, start, end,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        cbTips.text=span;

        // Without LinkMovementMethod the TextView does not pass touches to ClickableSpan, and the
        // links would not respond.
        cbTips.movementMethod = (LinkMovementMethod.getInstance());
    }

    /**
     * Holds the activity only weakly, so the span stored in the CheckBox text does not keep the
     * screen in memory. Once the activity is collected, clicks do nothing and the text keeps the
     * default link styling.
     */
    private class ActivityLinkSpan(activity: AppCompatActivity, private val intent: Intent) : ClickableSpan() {
        private val activityRef: WeakReference<AppCompatActivity>

        init {
            this.activityRef = WeakReference(activity)
        }

        override fun onClick(widget: View) {
            val activity = activityRef.get()
            if (activity != null) {
                activity.startActivity(intent)
            }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)

            val activity = activityRef.get()
            if (activity != null) {
                ds.color = ContextCompat.getColor(activity, R.color.colorPrimary)
                ds.isUnderlineText = false
                ds.bgColor = Color.TRANSPARENT
            }
        }
    }
    /**
     * Saves the returned sessionid as the account before showing the server message.
     */
    override fun showMessageResult(msg: Message) {
        AppState.setAccount(msg.sessionid)
        Toast.makeText(this@RegisterActivity,msg.msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * Success is found only by matching the message against the register_success string. Any other
     * text is just shown. The phone and password go through EncryStrHex and are stored under "myA"
     * and "myP" before the login starts.
     */
    override fun showError(msg: String) {
        Toast.makeText(this@RegisterActivity,msg,Toast.LENGTH_LONG).show()
        if(msg.equals(getString(R.string.register_success))){
            emptyview.showSmallProgress()
            val security = Security()
            val encryptedAccount = security.EncryStrHex(etPhone.text.toString(), Constant.DES_KEY)
            SharedPrefsUtil.put(this, "myA", encryptedAccount)
            val encryptedPassword = security.EncryStrHex(etPwd.text.toString(), Constant.DES_KEY)
            SharedPrefsUtil.put(this, "myP", encryptedPassword)
            loginPresenter.login(this,etPhone.text.toString(),etPwd.text.toString())
        }
    }

    override fun showLoading() {
        emptyview.showUploadDialog()
    }

    override fun hideLoading() {
       emptyview.dismissUploadDialog()
    }

    override fun onEmpty() {

    }

    /**
     * Runs for 60000 ms and ticks every 1000 ms. The label shows whole seconds, so 59500 ms left
     * displays as 59 followed by the seconds suffix.
     */
    private val countDownTimer = object : CountDownTimer(60000,1000){
        override fun onTick(millisUntilFinished: Long) {
            tvSendCode.text = (millisUntilFinished/1000).toString()+getString(R.string.second)
        }

        override fun onFinish() {
            tvSendCode.isEnabled = true
            tvSendCode.text = getString(R.string.send_code)
        }

    }

    /**
     * Cancels the timer so it stops updating the send-code label once the screen is finishing.
     */
    override fun finish() {
        super.finish()
        countDownTimer.cancel()
    }
}
