/*
 * Callback through which the home screen receives each section on its own: ads, banners, category
 * tiles, wine kinds, the complex block and products, plus showEmpty and the loading pair.
 */
package com.galnebex.callback

import com.galnebex.bean.Complex
import com.galnebex.bean.HomeAD
import com.galnebex.bean.HomeCategory
import com.galnebex.bean.HomeWineKind
import com.galnebex.bean.Product

/**
 * 首页 (HomePresenter).
 */
interface HomeView {

    interface HomeCallback {
        fun showLoading()
        fun hideLoading()
        fun showEmpty()
        fun showHomeAds(list: List<HomeAD>)
        fun showHomeBanners(list: List<HomeAD>)
        fun showHomeCategories(list: List<HomeCategory>)
        fun showWineKinds(list: List<HomeWineKind.ListBean>)
        fun showComplex(complex: Complex)
        fun showProducts(list: List<Product>)
    }
}
