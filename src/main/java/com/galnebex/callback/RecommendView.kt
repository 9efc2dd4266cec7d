/*
 * Callback receiving a generic result and the list of recommended members, plus loading state and
 * a load failure.
 */
package com.galnebex.callback

import com.galnebex.bean.RecommendMember
import com.galnebex.bean.Result

/**
 * 邀请及推荐会员 (RecommendPresenter).
 */
interface RecommendView {

    interface RecommendCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadFailed()
        fun showResult(result: Result)
        fun showRecommendMembers(members: List<RecommendMember>)
    }
}
