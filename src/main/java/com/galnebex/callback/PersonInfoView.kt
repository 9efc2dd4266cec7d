/*
 * Callback receiving the user's profile and the replies to a profile update and a password change,
 * plus loading state and errors.
 */
package com.galnebex.callback

import com.galnebex.bean.PersonInfo

/**
 * 个人资料、修改密码 (PersonInfoPresenter).
 */
interface PersonInfoView {

    interface PersonInfoCallback {
        fun showLoading()
        fun hideLoading()
        fun showPersonInfo(personInfo: PersonInfo)
        fun showLoadError()
        fun showUpdateResult(s: String)
        fun showPasswordChangeResult(s: String)
    }
}
