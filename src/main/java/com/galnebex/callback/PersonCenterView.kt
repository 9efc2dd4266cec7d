/*
 * Callback implemented by PersonCenterFragment, which answers showActionMessage and
 * showCenterMessage the same way, with a toast followed by reloading the figures.
 */
package com.galnebex.callback

import com.galnebex.bean.Bonus
import com.galnebex.bean.Message
import com.galnebex.bean.PersonCenter

/**
 * 个人中心 (UserCenterPresenter).
 */
interface PersonCenterView {

    interface PersonCenterCallback {
        fun showLoading()
        fun hideLoading()
        fun showPersonCenter(personCenter: PersonCenter)
        fun showActionMessage(message: Message)
        fun showBonus(bonus: Bonus)
        fun showCenterMessage(message: Message)
    }
}
