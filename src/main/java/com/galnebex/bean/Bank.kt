/*
 * Holds one bank record for collection, payment and withdrawal entries, and implements ISelectable
 * so a list adapter can mark it.
 */
package com.galnebex.bean

import com.heaven7.adapter.ISelectable

/**代收代付 提现 提现记录**/
data class Bank(var c_acc: String?,   //账户
                var c_code: String?,   //银行代码
                var c_name: String?,   //收款方名称
                var c_bank_name1: String?,   //收款方银行
                var c_bank_name: String?,     //开户行
                var c_bank_account: String?,  //银行账号
                var c_amount: Int =0,     //金额
                var c_date: String?,      //日期
                var status: String?,      //状态[待处理，已打款，失败]
                var c_key: Int? = 0
) : ISelectable {
    /**
     * Kept outside the constructor, so selection does not affect equals, hashCode or copy, and a
     * copied Bank starts unselected.
     */
    private var selected: Boolean = false

    override fun setSelected(selected: Boolean) {
        this.selected = selected
    }

    override fun isSelected(): Boolean = selected
}
