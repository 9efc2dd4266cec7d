/*
 * Gson holders for the home wine-kind rows: ListBean pairs a row's ads with its departments, and
 * both it and WareDeptBean carry a selection flag for list adapters.
 */
package com.galnebex.bean

import com.google.gson.annotations.SerializedName
import com.heaven7.adapter.ISelectable

/**
 * 首页葡萄酒分类: each row (ListBean) holds its ads and its departments.
 */
class HomeWineKind {

    data class ListBean(var ad: List<HomeAD>?, var wareDept: List<WareDeptBean>?) : ISelectable {
        private var selected: Boolean = false

        override fun setSelected(selected: Boolean) {
            this.selected = selected
        }

        override fun isSelected(): Boolean = selected

        data class WareDeptBean(@SerializedName("DeptName") var deptName: String?,
                                var img: String?,
                                @SerializedName("DeptID") var deptID: Int?) : ISelectable {
            private var selected: Boolean = false

            override fun setSelected(selected: Boolean) {
                this.selected = selected
            }

            override fun isSelected(): Boolean = selected
        }
    }
}
