/*
 * Drives the account screens under Robolectric against the local backend replacement. Each test
 * opens activities the way a user would, types into fields and clicks, then checks toasts, field
 * errors, the next started activity, AppState, the server store and the encrypted preferences. The
 * private helpers sit on Robolectric and AppRun. open builds and sets up a screen, and next waits
 * for the screen an activity started, then opens it with that intent. toast waits for a given
 * toast, then resets the shadow so a stale toast cannot satisfy a later wait. Every wait goes
 * through AppRun.until, which idles the main looper in steps and fails after 20 s.
 */
package com.galnebex

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.galnebex.AppRun.shows
import com.galnebex.AppRun.until
import com.galnebex.date.SharedPrefsUtil
import com.galnebex.module.AppState
import com.galnebex.module.Security
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** A1-A6: login, register, passwords, profile and the personal centre, against the backend replacement. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    /**
     * Seed account of the backend replacement. The tests log it in with password 123456 and expect
     * the nickname 老张 back.
     */
    private val seed = "13800000001"

    /**
     * AppRun.backend restarts the server with a fresh store on the same port, so a password or
     * profile change in one test never reaches the next. Clearing AppState makes every test start
     * logged out, and the refused-login test depends on that when it asserts loginAccount is still
     * null.
     */
    @Before fun setUp() {
        AppRun.backend()
        AppState.user = null
        AppState.loginAccount = null
    }

    /**
     * setup() carries the activity through create, start and resume, so its views are laid out and
     * its click listeners are set by the time it is returned. A null intent opens the screen with
     * a default one.
     */
    private fun <T : Activity> open(screen: Class<T>, intent: Intent? = null): T =
            Robolectric.buildActivity(screen, intent).setup().get()

    /**
     * nextStartedActivity pops from the started-activity list, which all activities share, so each
     * call consumes one start. Waiting through until covers starts that happen only after a
     * network answer. The class name check fails with a clear message when the screen went
     * elsewhere, before the intent is used to build the wrong activity.
     */
    private fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = until { shadowOf(from).nextStartedActivity }
        assertEquals(screen.name, intent.component!!.className)
        return open(screen, intent)
    }

    /**
     * Each pair is a view id and the text to put there. Every id is looked up on the given
     * activity, so an id from another screen fails at once.
     */
    private fun type(activity: Activity, vararg fields: Pair<Int, String>) =
            fields.forEach { (id, text) -> activity.findViewById<EditText>(id).setText(text) }

    private fun click(activity: Activity, id: Int) = activity.findViewById<View>(id).performClick()

    /** Waits until the latest toast reads [text], then forgets it. */
    private fun toast(text: String) {
        // takeIf turns a toast with other text into null, so until keeps waiting. reset then
        // clears the latest toast; without it, a later wait for the same text would pass at once
        // on the old toast.
        until { ShadowToast.getTextOfLatestToast()?.toString()?.takeIf { it == text } }
        ShadowToast.reset()
    }

    /** Types [text] into the open ProfileDialog and confirms it. */
    private fun answerDialog(text: String) {
        // getLatestDialog returns the most recently shown dialog. The isShowing check catches a
        // dismissed dialog left over from an earlier step.
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<EditText>(R.id.et_dialog_profile_msg).setText(text)
        dialog.findViewById<View>(R.id.tv_dialog_profile_sure).performClick()
    }

    /**
     * Reads the account straight from the server store through acc.php without going through the
     * app, so assertions see what was actually saved rather than what a screen shows.
     */
    private fun account(id: String = seed) = ShopServer.shop!!.answer("acc.php", Query(mapOf("account" to id))) as Map<*, *>

    /**
     * The app keeps the account and password in shared preferences as DES-encrypted hex under
     * Constant.DES_KEY. Decrypting them here lets the test compare them with plain text.
     */
    private fun kept(activity: Activity, key: String) =
            Security().DecryStrHex(SharedPrefsUtil.get(activity, key, "") as String, Constant.DES_KEY)

    /**
     * Selecting tab 3 while logged out leads to LoginActivity. A successful login starts
     * MainActivity, fills AppState and stores both the account and the password in preferences
     * under myA and myP.
     */
    @Test fun a1LoginFromThePersonalTabKeepsTheCredentials() {
        val main = open(MainActivity::class.java)
        main.tablayout.getTabAt(3)!!.select()
        val login = next(main, LoginActivity::class.java)
        type(login, R.id.et_login_account to seed, R.id.et_login_password to "123456")
        click(login, R.id.btn_login)
        next(login, MainActivity::class.java)
        assertEquals(seed, AppState.loginAccount)
        assertEquals("老张", AppState.user!!.nickname2)
        assertEquals(seed, kept(login, "myA"))
        assertEquals("123456", kept(login, "myP"))
    }

    /**
     * The forgotten-password dialog takes a phone number, and the server texts a new password,
     * which ShopServer.lastSms reads back. Status 2 from a real login with that text proves the
     * stored password was replaced.
     */
    @Test fun a1ForgotPasswordSendsANewOneToThePhone() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.tv_login_forget_pwd)
        answerDialog("13800000003")
        toast("新密码已发送至您的手机")
        assertEquals(2, AppRun.login("13800000003", ShopServer.lastSms("13800000003")!!).status)
        assertEquals("13800000003", AppState.loginAccount)
    }

    /**
     * Order matters here: an empty account is checked before the password, so each click shows
     * only the first missing field's error. The seed account with 654321 has the wrong password,
     * 13800000002 answers with the blacklist message, and 13900000000 is not registered.
     */
    @Test fun a1LoginRefusesEmptyFieldsWrongPasswordsBlacklistAndUnknownNumbers() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.btn_login)
        assertEquals(login.getString(R.string.enter_phone), login.findViewById<EditText>(R.id.et_login_account).error)
        type(login, R.id.et_login_account to seed)
        click(login, R.id.btn_login)
        assertEquals(login.getString(R.string.enter_password), login.findViewById<EditText>(R.id.et_login_password).error)
        type(login, R.id.et_login_password to "654321")
        click(login, R.id.btn_login)
        toast(login.getString(R.string.login_acc_or_pwd_error))
        type(login, R.id.et_login_account to "13800000002", R.id.et_login_password to "123456")
        click(login, R.id.btn_login)
        toast(login.getString(R.string.blacklist))
        assertNull(AppState.loginAccount)
        // Null proves that none of the refused logins started a screen, since nothing popped the
        // started list before this point.
        assertNull(shadowOf(login).nextStartedActivity)
        click(login, R.id.tv_login_forget_pwd)
        answerDialog("13900000000")
        toast("该手机号未注册")
    }

    @Test fun a2RegisterWithTheSmsCodeThenLoggedIn() {
        val login = open(LoginActivity::class.java)
        click(login, R.id.tv_login_register)
        val register = next(login, RegisterActivity::class.java)
        val phone = "13900000009"
        val sendCode = register.findViewById<TextView>(R.id.tv_register_sendcode)
        type(register, R.id.et_register_phone to phone)
        // Sending disables the button at once and turns its label into a countdown that ends in
        // the seconds unit.
        sendCode.performClick()
        assertFalse(sendCode.isEnabled)
        toast("验证码已发送")
        assertTrue(sendCode.text.endsWith(register.getString(R.string.second)))
        // Advancing the main looper's virtual clock by 60 s runs the whole countdown without real
        // waiting. Afterwards the button is enabled again and shows send_code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(sendCode.isEnabled)
        assertEquals(register.getString(R.string.send_code), sendCode.text.toString())

        // The terms text must hold exactly one clickable span, since single() throws otherwise.
        // Clicking the span opens WebActivity on an about.php page.
        val terms = register.findViewById<CheckBox>(R.id.cb_register_tips)
        (terms.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).single().onClick(terms) }
        val web = until { shadowOf(register).nextStartedActivity }
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertTrue(web.getStringExtra("url")!!.contains("about.php"))

        // The code comes back from ShopServer.lastSms, so the test registers with the code the
        // server really sent. The terms box is ticked before registering, because otherwise
        // registration stops with register_tip, as the next test shows.
        type(register, R.id.et_register_code to ShopServer.lastSms(phone)!!, R.id.et_register_pwd to "abcdef",
                R.id.et_register_confirmpwd to "abcdef")
        terms.isChecked = true
        click(register, R.id.btn_register)
        next(register, MainActivity::class.java)
        assertEquals(phone, AppState.loginAccount)
        assertEquals(phone, kept(register, "myA"))
    }

    /**
     * A taken number is refused already when sending the code. The register button then checks, in
     * order, the unticked terms, a password shorter than six characters, an unequal confirmation,
     * and only then the server's code check with 000000. Each step corrects one fault so that the
     * next check becomes reachable.
     */
    @Test fun a2RegisterRefusesUncheckedTermsShortOrUnequalPasswordsWrongCodesAndTakenNumbers() {
        val register = open(RegisterActivity::class.java)
        val pwd = register.findViewById<EditText>(R.id.et_register_pwd)
        val confirm = register.findViewById<EditText>(R.id.et_register_confirmpwd)
        type(register, R.id.et_register_phone to seed)
        click(register, R.id.tv_register_sendcode)
        toast("该手机号已注册")
        type(register, R.id.et_register_phone to "13900000008", R.id.et_register_code to "000000", R.id.et_register_pwd to "abc")
        click(register, R.id.btn_register)
        toast(register.getString(R.string.register_tip))
        register.findViewById<CheckBox>(R.id.cb_register_tips).isChecked = true
        click(register, R.id.btn_register)
        assertEquals(register.getString(R.string.min_password_length), pwd.error)
        type(register, R.id.et_register_pwd to "abcdef", R.id.et_register_confirmpwd to "abcdeg")
        click(register, R.id.btn_register)
        assertEquals(register.getString(R.string.pwd_no_identical), confirm.error)
        type(register, R.id.et_register_confirmpwd to "abcdef")
        click(register, R.id.btn_register)
        toast("验证码错误")
        assertNull(AppState.loginAccount)
    }

    @Test fun a3ChangePasswordFromTheProfile() {
        AppRun.login()
        val profile = open(PersonInfoActivity::class.java)
        click(profile, R.id.tv_person_info_update_pwd)
        val update = next(profile, UpdatePwdActivity::class.java)
        // 111111 is the wrong original password, but the new password 12345 is caught first by the
        // length check, before anything is sent. With 654321 the request reaches the server, which
        // answers 原密码错误 and leaves the screen open.
        type(update, R.id.et_update_pwd_orgin to "111111", R.id.et_update_pwd_new to "12345")
        click(update, R.id.btn_update_pwd_sure)
        assertEquals(update.getString(R.string.min_password_length), update.findViewById<EditText>(R.id.et_update_pwd_new).error)
        type(update, R.id.et_update_pwd_new to "654321", R.id.et_update_pwd_confirm to "654321")
        click(update, R.id.btn_update_pwd_sure)
        toast("原密码错误")
        assertFalse(update.isFinishing)
        type(update, R.id.et_update_pwd_orgin to "123456")
        click(update, R.id.btn_update_pwd_sure)
        toast("操作成功")
        assertTrue(update.isFinishing)
        assertEquals("654321", kept(update, "myP"))
        // Status 3 for the old password and status 2 for the new one show that the server store
        // changed, not just the saved preference.
        assertEquals(3, AppRun.login(seed, "123456").status)
        assertEquals(2, AppRun.login(seed, "654321").status)
    }

    @Test fun a4ProfileShowsTheAccountAndEditsNicknameEmailPhoneAndSex() {
        AppRun.login()
        val profile = open(PersonInfoActivity::class.java)
        // until waits while it gets null, so takeIf maps false to null. The profile fills its
        // fields only after its request answers.
        until { shows(profile, "老张").takeIf { it } }
        assertTrue(shows(profile, "zhang@mail.example"))
        click(profile, R.id.tv_person_info_nickname)
        answerDialog("张老板")
        toast("更新成功")
        assertTrue(shows(profile, "张老板"))
        click(profile, R.id.tv_person_info_email)
        // An address without an @ sign is refused with the format toast. Further down, the
        // seven-digit phone 1390000 is refused with 手机号码格式错误.
        answerDialog("no-at-sign")
        toast(profile.getString(R.string.enter_correct_email_format))
        click(profile, R.id.tv_person_info_email)
        answerDialog("boss@mail.example")
        toast("更新成功")
        click(profile, R.id.tv_person_info_phone)
        answerDialog("1390000")
        toast("手机号码格式错误")
        click(profile, R.id.tv_person_info_phone)
        answerDialog("13900000007")
        toast("更新成功")
        click(profile, R.id.rb_person_info_female)
        toast("更新成功")
        // The final read checks all four edits under the server's own key names: nickname, EMail,
        // MemberMobile and MemberSex.
        val saved = account()
        assertEquals(listOf("张老板", "boss@mail.example", "13900000007", "女"),
                listOf(saved["nickname"], saved["EMail"], saved["MemberMobile"], saved["MemberSex"]))
    }

    /**
     * The test keeps the dialog from the email click and uses it after the nickname click, so it
     * relies on the screen reusing one dialog instance. The long address is left in the field when
     * back is pressed. Cancel must then empty the field and dismiss the dialog.
     */
    @Test fun a4TextLeftInTheProfileDialogBeyondTheNextFieldsLimitIsClearedOnCancel() {
        AppRun.login()
        val profile = open(PersonInfoActivity::class.java)
        click(profile, R.id.tv_person_info_email)
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        val field = dialog.findViewById<EditText>(R.id.et_dialog_profile_msg)
        field.setText("zhang.san.the.boss@mail.example")
        dialog.onBackPressed()
        click(profile, R.id.tv_person_info_nickname)
        dialog.findViewById<View>(R.id.tv_dialog_profile_cancel).performClick()
        assertEquals("", field.text.toString())
        assertFalse(dialog.isShowing)
    }

    @Test fun a4AvatarFromCameraOrAlbumIsCroppedAndUploaded() {
        AppRun.login()
        // External storage is reported as mounted before the screen opens. The camera intent
        // carries an EXTRA_OUTPUT uri, which the crop request then takes as its data.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val profile = open(PersonInfoActivity::class.java)
        // Opens the avatar bottom sheet, taps the option with the given id and returns the
        // activity that tap started for result.
        val sheet = { id: Int ->
            click(profile, R.id.layout_person_info_avatar)
            (ShadowDialog.getLatestDialog() as Dialog).findViewById<View>(id).performClick()
            shadowOf(profile).nextStartedActivityForResult
        }
        val camera = sheet(R.id.tv_dialog_bottom_sheet_take_photo)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null)
        val cropOfPhoto = shadowOf(profile).nextStartedActivityForResult
        assertEquals(camera.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT), cropOfPhoto.intent.data)

        val album = sheet(R.id.tv_dialog_bottom_sheet_choice_photo)
        assertEquals(Intent.ACTION_PICK, album.intent.action)
        // Writes a 512-byte file to cacheDir and hands its file uri back as the album result,
        // which the crop request (code 104) takes as its data.
        val picked = Uri.fromFile(File(profile.cacheDir, "picked.jpg").apply { writeBytes(ByteArray(512) { it.toByte() }) })
        shadowOf(profile).receiveResult(album.intent, Activity.RESULT_OK, Intent().setData(picked))
        val crop = shadowOf(profile).nextStartedActivityForResult
        assertEquals(104, crop.requestCode)
        assertEquals(picked, crop.intent.data)
        // The cropped image is expected at the crop's EXTRA_OUTPUT path. Writing 300 bytes there
        // before RESULT_OK gives the upload a file, and the server keeps that file's name as img.
        val cropped = File(crop.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!)
        cropped.writeBytes(ByteArray(300) { 1 })
        shadowOf(profile).receiveResult(crop.intent, Activity.RESULT_OK, null)
        toast(profile.getString(R.string.success))
        assertEquals(cropped.name, account()["img"])
    }

    /**
     * Each row must start its own screen. until pops one started activity per click, so a row that
     * starts nothing fails after 20 s, and one that starts the wrong screen fails on the class
     * name.
     */
    @Test fun a5PersonalCentreShowsTheFiguresAndOpensEachScreen() {
        AppRun.login()
        val main = open(MainActivity::class.java)
        main.tablayout.getTabAt(3)!!.select()
        until { shows(main, "500.00").takeIf { it } }
        assertTrue(shows(main, "老张"))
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
                R.id.tv_person_center_verify to VerifyActivity::class.java,
                R.id.tv_person_center_orders to OrderManagerActivity::class.java)
                .forEach { (row, screen) ->
                    click(main, row)
                    assertEquals(screen.name, until { shadowOf(main).nextStartedActivity }.component!!.className)
                }
        // 红利 asks fh.php; confirming claims the bonus (lcfh.php), and the figures and wallet history show it.
        click(main, R.id.tv_person_center_hlcount)
        // Tapping the bonus figure opens a confirm dialog; its title carries the amount 12.50.
        val confirm = Shopper.dialog(R.id.tv_dialog_alert_hint_sure)
        assertEquals("确定领取红利 12.50 元吗？", confirm.findViewById<TextView>(R.id.tv_dialog_alert_hint_title).text.toString())
        confirm.findViewById<View>(R.id.tv_dialog_alert_hint_sure).performClick()
        toast("领取成功")
        // After the claim, the bonus figure reads 0.00 under 红利 in a single view, and the wallet
        // history of type 1 lists +12.50 as 领取分红. A second tap finds nothing to claim, so only a
        // toast appears and the earlier confirm dialog stays closed.
        until { shows(main, "红利\n0.00").takeIf { it } }
        val history = open(WalletRecordActivity::class.java, Intent().putExtra("type", 1))
        until { (shows(history, "+12.50") && shows(history, "领取分红")).takeIf { it } }
        click(main, R.id.tv_person_center_hlcount)
        toast("暂无可领取分红")
        assertFalse(confirm.isShowing)
    }

    @Test fun a6ForgetPasswordScreenShowsItsTitle() {
        val screen = open(ForgetPwdActivity::class.java)
        assertEquals(screen.getString(R.string.forget_password), screen.toolbar.title.toString())
    }
}
