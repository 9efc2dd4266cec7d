/*
 * Turns login, logout and password-reset requests into GalnebexRepository calls, each with an
 * anonymous SubscriberListener that maps the outcome onto UserView.UserCallback methods. Every
 * callback reads the view from a WeakReference at the moment it runs, so once that reference is
 * cleared its updates do nothing. Login also writes the returned user into AppState, and on
 * success the login account as well.
 */
package com.galnebex.presenter

import android.content.Context
import com.galnebex.R
import com.galnebex.bean.Message
import com.galnebex.bean.User
import com.galnebex.callback.UserView
import com.galnebex.module.AppState
import com.galnebex.module.SubscriberListener
import com.galnebex.module.SubscriberWrapper
import com.galnebex.module.GalnebexRepository
import java.lang.ref.WeakReference

class LoginPresenter(view: UserView.UserCallback) {

    private var view: UserView.UserCallback = view

    /**
     * Each callback calls get() separately, so within one callback a later call can find the view
     * gone after an earlier one has run.
     */
    private val viewRef = WeakReference<UserView.UserCallback>(view)

    fun login(context: Context, account: String, password: String) {
        val subscriber = object : SubscriberListener<User> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.dismissLoading()
                // A Throwable with no message shows the text "null", because toString on a null
                // String returns that.
                viewRef.get()?.showLoginError(e.message.toString())
            }

            override fun onNext(user: User) {
                viewRef.get()?.hideLoading()
                // The user is stored before status is checked, so AppState.user holds the returned
                // user for every status, not only after a successful login.
                AppState.user = user
                // 1: blacklisted, 2: logged in, 3: wrong account or password
                when(user.status) {
                    1 -> {
                        viewRef.get()?.showLoginError(context.getString(R.string.blacklist))
                    }

                    2 -> {
                        // The login account comes from maccount2 and is set only on a successful
                        // login.
                        AppState.loginAccount = user.maccount2
                        viewRef.get()?.showUser(user)
                    }
                    3 -> {
                        viewRef.get()?.showLoginError(context.getString(R.string.login_acc_or_pwd_error))
                    }
                    else -> {
                        viewRef.get()?.showLoginError(context.getString(R.string.login_fail))
                    }
                }
            }
        }

        GalnebexRepository.login(SubscriberWrapper(subscriber), account, password)
    }

    fun logout() {
        val subscriber = object : SubscriberListener<Message> {
            override fun onStart() {
                viewRef.get()?.showLoading()
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.dismissLoading()
            }

            override fun onNext(message: Message) {
                viewRef.get()?.hideLoading()
                // A null result is shown as an empty string.
                viewRef.get()?.showLogoutResult(message.result?:"")
            }
        }
        GalnebexRepository.logout(SubscriberWrapper(subscriber))
    }

    fun forgotPassword(account: String) {
        val subscriber = object : SubscriberListener<Message> {
            // Nothing is shown on start, so password reset runs without a loading indicator; both
            // failure and success reach the view through showUserMessage.
            override fun onStart() {
            }

            override fun onError(e: Throwable) {
                viewRef.get()?.showUserMessage(e.message.toString())
            }

            override fun onNext(messages: Message) {
                viewRef.get()?.showUserMessage(messages.msg)
            }
        }
        GalnebexRepository.forgotPassword(SubscriberWrapper(subscriber), account)
    }
}
