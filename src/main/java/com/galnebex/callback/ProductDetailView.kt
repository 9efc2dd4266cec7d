package com.galnebex.callback

import com.galnebex.bean.Comment
import com.galnebex.bean.Product
import com.galnebex.bean.ProductDetail

/**
 * 商品详情、评论、收藏、对比 (ProductPresenter).
 */
interface ProductDetailView {

    interface ProductDetailCallback {
        fun showLoading()
        fun hideLoading()
        fun showLoadError()
        fun showProductDetail(detail: ProductDetail)
        fun showComments(comments: List<Comment>)
        fun showMoreComments(comments: List<Comment>)
        /** Reply of the favourite toggle. */
        fun showFavoriteResult(message: String)
        /** Reply of the compare-list toggle. */
        fun showCompareResult(message: String)
        /** The compare list. */
        fun showCompareProducts(products: List<Product>)
        /** The favourites list. */
        fun showFavoriteProducts(products: List<Product>)
    }
}
