/*
 * Declares the app's HTTP endpoints as a Retrofit service: each method maps to one GET request
 * whose @Query parameters become URL query pairs, and returns an RxJava Observable that emits the
 * parsed response. Paths are relative, so they resolve against the base URL the Retrofit instance
 * is built with. List endpoints wrap their items in HttpResult, while detail and action endpoints
 * emit a bean or a Message directly. Several methods default the account or token from AppState;
 * Kotlin evaluates those defaults on every call, so they pick up whatever AppState holds at that
 * moment.
 */
package com.galnebex.module

import android.os.Build

import com.galnebex.bean.Address
import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.Bonus
import com.galnebex.bean.Category
import com.galnebex.bean.Chateau
import com.galnebex.bean.ChoiceCategory
import com.galnebex.bean.City
import com.galnebex.bean.Comment
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.HomeAD
import com.galnebex.bean.HomeCategory
import com.galnebex.bean.HomeWineKind
import com.galnebex.bean.Message
import com.galnebex.bean.News
import com.galnebex.bean.OneKey
import com.galnebex.bean.OrderDetail
import com.galnebex.bean.Orders
import com.galnebex.bean.PersonCenter
import com.galnebex.bean.PersonInfo
import com.galnebex.bean.Place
import com.galnebex.bean.Product
import com.galnebex.bean.ProductDetail
import com.galnebex.bean.Quantity
import com.galnebex.bean.Recharge
import com.galnebex.bean.RecommendMember
import com.galnebex.bean.Result
import com.galnebex.bean.Shop
import com.galnebex.bean.SubmitOrder
import com.galnebex.bean.User
import com.galnebex.bean.VerifyProduct
import com.galnebex.bean.Version
import com.galnebex.bean.WalletRecord
import com.galnebex.bean.Wechat
import com.galnebex.bean.WineHand
import com.galnebex.bean.WineType

import retrofit2.http.GET
import retrofit2.http.Query

import rx.Observable

interface GalnebexApi {

    /**
     * Both defaults are filled in at call time; for example, equipment becomes "Android 13 Pixel
     * 7", with the spaces percent-encoded by Retrofit. Passing null explicitly for token or
     * equipment drops that pair from the request.
     */
    @GET("login.php")
    fun login(@Query("account") account: String,
              @Query("pwd") pwd: String,
              @Query("token") token: String? = AppState.token,
              @Query("equipment") equipment: String? = "Android ${Build.VERSION.RELEASE} ${Build.MODEL}"): Observable<User>


    /**
     * The pid argument is sent as is; callers pass the parentId of the level they want listed.
     */
    @GET("city.php")
    fun getCities(@Query("pid") parentId: Int): Observable<HttpResult<List<City>>>

    /**
     * Same signature as getCities but a separate script, so the two return lists from different
     * endpoints and cannot be swapped without checking what each serves.
     */
    @GET("city2.php")
    fun getCities2(@Query("pid") parentId: Int): Observable<HttpResult<List<City>>>

    @GET("place.php")
    fun getPlaces(@Query("pid") parentId: Int): Observable<HttpResult<List<Place>>>

    @GET("winetype.php")
    fun getWineTypes(): Observable<HttpResult<List<WineType>>>

    @GET("chateau.php")
    fun getChateaux(): Observable<HttpResult<List<Chateau>>>

    /**
     * Both ids are required Ints, so every request carries shopid and predeptid.
     */
    @GET("WareDept.php")
    fun getCategories(@Query("shopid") shopId: Int, @Query("predeptid") preDeptId: Int): Observable<HttpResult<List<Category>>>

    /**
     * Only page, pagesize and shopid are mandatory; every other filter is nullable and omitted
     * when null, so a call with just those three fetches an unfiltered page. The price bounds, asc
     * and sort are Strings passed verbatim, so their format is up to the caller.
     */
    @GET("pro_list.php")
    fun getProductList(@Query("page") page: Int,
                       @Query("pagesize") pageSize: Int,
                       @Query("shopid") shopId: Int,
                       @Query("account") account: String?,
                       @Query("deptid") deptId: Int?,
                       @Query("place_id") placeId: Int?,
                       @Query("winetype") wineType: Int?,
                       @Query("chateau_id") chateauId: Int?,
                       @Query("price1") price1: String?,
                       @Query("price2") price2: String?,
                       @Query("keyword") keyword: String?,
                       @Query("mtype") mType: Int?,
                       @Query("asc") asc: String?,
                       @Query("sort") sort: String?,
                       @Query("onekey_id") oneKey: String?): Observable<HttpResult<List<Product>>>

    /**
     * A null account drops the account pair, so the detail can be requested without a logged-in
     * user.
     */
    @GET("pro.php")
    fun getProductDetail(@Query("account") account: String?,
                         @Query("wareid") wareId: Int): Observable<ProductDetail>

    /**
     * pageSize defaults to 20 when a Kotlin caller leaves it out.
     */
    @GET("news_list.php")
    fun getNewsList(@Query("typeid") type: Int,
                    @Query("page") page: Int,
                    @Query("pagesize") pageSize: Int = 20): Observable<HttpResult<List<News>>>

    @GET("news_contents.php")
    fun getNewsContent(@Query("news_id") newsId: Int): Observable<News>

    @GET("shop.php")
    fun getShops(): Observable<HttpResult<List<Shop>>>

    @GET("smsreg.php")
    fun sendSmsCode(@Query("mobile") mobile: String): Observable<Message>

    /**
     * The sessionId default reads AppState.account, a different property from the
     * AppState.loginAccount used as the default elsewhere in this interface.
     */
    @GET("reg.php")
    fun register(@Query("account") account: String,
                 @Query("cwebpwd") cWebPwd: String,
                 @Query("webpwd") webPwd: String,
                 @Query("sessionid") sessionId: String? = AppState.account
    ): Observable<Message>

    /**
     * The action string is forwarded unchanged; which values the endpoint accepts is decided by
     * the caller and the server.
     */
    @GET("favpro.php")
    fun toggleFavorite(@Query("account") account: String,
                       @Query("wareid") wareId: Int,
                       @Query("action") action: String): Observable<Message>

    /**
     * Same parameter shape as toggleFavorite but a different script, so the two lists it affects
     * are separate.
     */
    @GET("bjpro.php")
    fun toggleSavedProduct(@Query("account") account: String,
                           @Query("wareid") wareId: Int,
                           @Query("action") action: String): Observable<Message>

    @GET("probbs_list.php")
    fun getCommentPage(@Query("wareid") wareId: Int,
                       @Query("page") page: Int,
                       @Query("pagesize") pageSize: Int): Observable<HttpResult<List<Comment>>>

    @GET("favpro_list.php")
    fun getFavoriteProducts(@Query("account") account: String,
                            @Query("page") page: Int,
                            @Query("pagesize") pageSize: Int): Observable<HttpResult<List<Product>>>

    @GET("bjpro_list.php")
    fun getSavedProducts(@Query("account") account: String,
                         @Query("page") page: Int,
                         @Query("pagesize") pageSize: Int): Observable<HttpResult<List<Product>>>

    @GET("accbbs_list.php")
    fun getMyComments(@Query("account") account: String,
                      @Query("page") page: Int,
                      @Query("pagesize") pageSize: Int): Observable<HttpResult<List<Comment>>>

    @GET("acc.php")
    fun getPersonInfo(@Query("account") account: String): Observable<PersonInfo>

    /**
     * Only the non-null arguments reach the request, so a caller can update a subset of profile
     * fields by leaving the others null.
     */
    @GET("acc_edit.php")
    fun editAccount(@Query("account") account: String,
                    @Query("membername") memberName: String?,
                    @Query("nickname") nickname: String?,
                    @Query("membersex") memberSex: String?,
                    @Query("email") email: String?,
                    @Query("membermobile") memberMobile: String?,
                    @Query("telephone") telephone: String?,
                    @Query("city") city: Int?,
                    @Query("city2") city2: Int?,
                    @Query("city3") city3: Int?,
                    @Query("address") address: String?,
                    @Query("postcode") postcode: String?,
                    @Query("img") img: String?): Observable<Message>

    /**
     * The account defaults to AppState.loginAccount, which is nullable; when it is null the
     * account pair is omitted.
     */
    @GET("index7.php")
    fun getLikeProducts(@Query("shopid") shopId: Int,
                        @Query("page") page: Int,
                        @Query("pagesize") pageSize: Int,
                        @Query("account") account: String? = AppState.loginAccount): Observable<HttpResult<List<Product>>>

    @GET("index1.php")
    fun getHomeBanners(): Observable<HttpResult<List<HomeAD>>>

    @GET("index2.php")
    fun getHomeCategories(): Observable<HttpResult<List<HomeCategory>>>

    @GET("index3.php")
    fun getShopProducts(@Query("shopid") shopId: Int, @Query("account") account: String?): Observable<HttpResult<List<Product>>>

    @GET("index4.php")
    fun getHomeProducts(@Query("shopid") shopId: Int, @Query("account") account: String?): Observable<HttpResult<List<Product>>>

    /**
     * Despite the name, this emits HomeAD items, not Product, so callers must treat the result
     * like the banner list.
     */
    @GET("index5.php")
    fun getNewProducts(): Observable<HttpResult<List<HomeAD>>>

    /**
     * The element type is the nested HomeWineKind.ListBean, not HomeWineKind itself.
     */
    @GET("index6.php")
    fun getWineKinds(@Query("shopid") shopId: Int): Observable<HttpResult<List<HomeWineKind.ListBean>>>

    @GET("shopping_cart.php")
    fun getCart(@Query("account") account: String,
                @Query("shopid") shopId: Int): Observable<HttpResult<List<Product>>>

    /**
     * The wareid query takes the productId argument; qty and shopid are always sent, while pcolor,
     * pstyle and shopmark are dropped when null.
     */
    @GET("addcart.php")
    fun addToCart(@Query("account") account: String,
                  @Query("wareid") productId: Int,
                  @Query("qty") qty: Int,
                  @Query("shopid") shopId: Int,
                  @Query("pcolor") pColor: Int?,
                  @Query("pstyle") pStyle: Int?,
                  @Query("shopmark") shopMark: Int?): Observable<Message>

    /**
     * order_id is a String here and in selectCartItem but an Int in updateCartQty, so callers must
     * pass the matching type for each.
     */
    @GET("cartdel.php")
    fun deleteCartItem(@Query("account") account: String, @Query("order_id") orderId: String?): Observable<Message>

    @GET("cartsel.php")
    fun selectCartItem(@Query("account") account: String, @Query("order_id") orderId: String?): Observable<Message>

    /**
     * A null orderId omits order_id, while qty is always sent.
     */
    @GET("cartqty.php")
    fun updateCartQty(@Query("account") account: String, @Query("order_id") orderId: Int?, @Query("qty") qty: Int): Observable<Message>

    @GET("cartqtyall.php")
    fun getCartQuantity(@Query("account") account: String): Observable<Quantity>

    @GET("shipping2.php")
    fun getDeliveryDetail(@Query("account") account: String, @Query("shopid") shopId: Int): Observable<DeliveryDetail>

    @GET("myaddress.php")
    fun getAddresses(@Query("account") account: String): Observable<HttpResult<List<Address>>>

    /**
     * Only account and shopid are mandatory; each address and shipping field is sent only when
     * non-null.
     */
    @GET("shippingupdate.php")
    fun updateShipping(@Query("account") account: String,
                       @Query("shopid") shopId: Int,
                       @Query("ps") ps: Int?,
                       @Query("scity") sCity: Int?,
                       @Query("scity2") sCity2: Int?,
                       @Query("scity3") sCity3: Int?,
                       @Query("shipping") shipping: Int?,
                       @Query("city") city: Int?,
                       @Query("city2") city2: Int?,
                       @Query("city3") city3: Int?,
                       @Query("content") content: String?,
                       @Query("mobile") mobile: String?,
                       @Query("address") address: String?,
                       @Query("postcode") postcode: String?): Observable<Message>

    /**
     * payment is the only required field besides account and shopid. The zt- and fb- groups are
     * nullable and omitted when null, so a caller fills in only the group its chosen options need.
     */
    @GET("shipping3.php")
    fun submitOrder(@Query("account") account: String,
                    @Query("shopid") shopId: Int,
                    @Query("name") name: String?,
                    @Query("city") city: Int?,
                    @Query("city2") city2: Int?,
                    @Query("city3") city3: Int?,
                    @Query("phone") phone: String?,
                    @Query("address") address: String?,
                    @Query("postcode") postcode: String?,
                    @Query("payment") payment: Int,
                    @Query("ztshopid") ztShopId: Int?,
                    @Query("ztdate") ztDate: String?,
                    @Query("zttime") ztTime: String?,
                    @Query("fbtype") fbType: Int?,
                    @Query("fbname") fbName: String?,
                    @Query("fbcompany") fbCompany: String?,
                    @Query("fbno") fbNo: String?,
                    @Query("email") email: String?,
                    @Query("fbmobile") fbMobile: String?): Observable<SubmitOrder>

    @GET("myaddress_del.php")
    fun deleteAddress(@Query("account") account: String, @Query("myaddress_id") addressId: Int): Observable<Message>

    /**
     * Unlike addAddress, this requires myaddress_id to identify the entry being changed; the
     * remaining fields, including mr, are optional.
     */
    @GET("myaddress_edit.php")
    fun editAddress(@Query("account") account: String,
                    @Query("myaddress_id") addressId: Int,
                    @Query("sname") sName: String?,
                    @Query("smobile") sMobile: String?,
                    @Query("scity") sCity: Int?,
                    @Query("scity2") sCity2: Int?,
                    @Query("scity3") sCity3: Int?,
                    @Query("saddress") sAddress: String?,
                    @Query("spostcode") sPostcode: String?,
                    @Query("mr") mr: Int?): Observable<Message>

    @GET("myaddress_add.php")
    fun addAddress(@Query("account") account: String,
                   @Query("sname") sName: String?,
                   @Query("smobile") sMobile: String?,
                   @Query("scity") sCity: Int?,
                   @Query("scity2") sCity2: Int?,
                   @Query("scity3") sCity3: Int?,
                   @Query("saddress") sAddress: String?,
                   @Query("spostcode") sPostcode: String?,
                   @Query("mr") mr: Int?): Observable<Message>

    /**
     * status is a required Int, so every request filters by one status value.
     */
    @GET("myorder_list.php")
    fun getOrders(@Query("account") account: String,
                  @Query("page") page: Int,
                  @Query("pagesize") pageSize: Int,
                  @Query("status") status: Int): Observable<HttpResult<List<Orders>>>

    @GET("myorder_view.php")
    fun getOrderDetail(@Query("account") account: String,
                       @Query("orderno") orderNo: String): Observable<OrderDetail>

    /**
     * Returns a list of Quantity, one per entry the server reports, rather than the single
     * Quantity returned by getCartQuantity.
     */
    @GET("orderstatusall.php")
    fun getOrderStatusCounts(@Query("account") account: String): Observable<HttpResult<List<Quantity>>>

    @GET("orderupdatestatus.php")
    fun updateOrderStatus(@Query("account") account: String,
                          @Query("orderno") orderNo: String,
                          @Query("status") status: Int): Observable<Message>

    /**
     * The default applies !! to AppState.loginAccount, so calling without an explicit account
     * while it is null throws NullPointerException before any request is built.
     */
    @GET("yepay.php")
    fun payOrder(@Query("orderno") orderNo: String,
                 @Query("account") account: String = AppState.loginAccount!!): Observable<Message>

    @GET("forgotpwd.php")
    fun forgotPassword(@Query("account") account: String): Observable<Message>

    @GET("mypassword.php")
    fun changePassword(@Query("account") account: String,
                       @Query("oldwebpwd") oldWebPwd: String,
                       @Query("webpwd") webPwd: String): Observable<Message>

    @GET("choice.php")
    fun getChoiceCategories(): Observable<HttpResult<List<ChoiceCategory>>>

    @GET("appdownload.php")
    fun checkAppDownload(@Query("appversion") appVersion: String,
                         @Query("deviceversion") deviceVersion: String,
                         @Query("ip") ip: String): Observable<Message>

    /**
     * The path points at a static JSON file under the same base URL rather than a script, and the
     * body is parsed into Version.
     */
    @GET("update_version/galnebex_update.json")
    fun getVersion(): Observable<Version>

    /**
     * The response is emitted as a plain String rather than a parsed bean.
     */
    @GET("apppay/RSASign.php")
    fun getAlipaySign(@Query("out_trade_no") outTradeNo: String): Observable<String>

    @GET("wxpay/wxpay.php")
    fun getWechatPayParams(@Query("payout_trade_no") payoutTradeNo: String): Observable<Wechat>

    /**
     * This and the next five methods default the account to the nullable AppState.loginAccount; a
     * null value sends the request with no account pair.
     */
    @GET("mycenter.php")
    fun getPersonCenter(@Query("account") account: String? = AppState.loginAccount): Observable<PersonCenter>

    @GET("classupdate.php")
    fun updateGardener(@Query("account") account: String? = AppState.loginAccount): Observable<Message>

    /**
     * Shares the PersonCenter response type with getPersonCenter, so the same bean parses both
     * endpoints.
     */
    @GET("hlcount.php")
    fun getWaitingBonus(@Query("account") account: String? = AppState.loginAccount): Observable<PersonCenter>

    @GET("fh.php")
    fun queryBonus(@Query("account") account: String? = AppState.loginAccount): Observable<Bonus>

    @GET("lcfh.php")
    fun takeBonus(@Query("account") account: String? = AppState.loginAccount): Observable<Message>

    @GET("xinge_quit.php")
    fun logout(@Query("account") account: String? = AppState.loginAccount): Observable<Message>

    /**
     * Mirrors getOrders without the status filter and reads from a separate list script.
     */
    @GET("fdmyorder_list.php")
    fun getFdOrders(@Query("account") account: String,
                    @Query("page") page: Int,
                    @Query("pagesize") pageSize: Int): Observable<HttpResult<List<Orders>>>

    /**
     * Same parameters and OrderDetail result as getOrderDetail, but served by a separate script.
     */
    @GET("fdmyorder_view.php")
    fun getFdOrderDetail(@Query("account") account: String,
                         @Query("orderno") orderNo: String): Observable<OrderDetail>


    /**
     * Unlike getRecommendMembers, pageSize has no default here and must always be passed.
     */
    @GET("gqhy_list.php")// 权益流水
    fun getEquityList(@Query("account") account: String,
                      @Query("page") page: Int,
                          @Query("pagesize") pageSize: Int): Observable<HttpResult<List<EquityStatement>>>

    /**
     * A null type omits h_type, so the request goes out with no type filter.
     */
    @GET("history_list.php")
    fun getWalletHistory(@Query("account") account: String,
                         @Query("h_type") type: Int?,
                         @Query("page") page: Int,
                         @Query("pagesize") pageSize: Int): Observable<HttpResult<List<WalletRecord>>>

    /**
     * The record id is sent under the news_id key, the same key getNewsContent uses.
     */
    @GET("gqhy_edit.php")
    fun getEquityDetail(@Query("news_id") newsId: Int): Observable<EquityStatement>

    /**
     * The amount is a String sent verbatim under cash, and the payment method is the required Int
     * pType.
     */
    @GET("cash_edit.php")
    fun submitRecharge(@Query("account") account: String,
                       @Query("cash") amount: String,
                       @Query("payment") pType: Int): Observable<Recharge>

    @GET("cash_list.php")
    fun getRechargeList(@Query("account") account: String,
                        @Query("page") page: Int,
                        @Query("pagesize") pageSize: Int): Observable<HttpResult<List<Recharge>>>

    /**
     * Reads from the cashout list script but parses each entry as Bank.
     */
    @GET("cashout_list.php")
    fun getBankList(@Query("account") account: String,
                    @Query("page") page: Int,
                    @Query("pagesize") pageSize: Int): Observable<HttpResult<List<Bank>>>


    @GET("ye.php")
    fun getBalance(@Query("account") account: String): Observable<Balance>

    /**
     * Only account and c_amount are guaranteed in the request; the bank details are optional and
     * omitted when null.
     */
    @GET("cashout_edit.php")
    fun submitCashout(@Query("account") account: String,
                      @Query("c_code") cCode: String?,
                      @Query("c_name") cName: String?,
                      @Query("c_bank_name1") cBankName1: String?,
                      @Query("c_bank_name") cBankName: String?,
                      @Query("c_bank_account") cBankAccount: String?,
                      @Query("c_amount") amount: String): Observable<Message>

    @GET("jds.php")
    fun getWineHand(): Observable<WineHand>

    @GET("onekey.php")
    fun getOneKeyList(): Observable<HttpResult<List<OneKey>>>

    @GET("invite.php")
    fun getInviteInfo(@Query("account") account: String): Observable<Result>

    /**
     * The yc string is forwarded unchanged as the only query parameter.
     */
    @GET("correct.php")
    fun verifyProduct(@Query("yc") yc: String): Observable<VerifyProduct>

    /**
     * pageSize defaults to 20, matching getNewsList.
     */
    @GET("mytjacc_list.php")
    fun getRecommendMembers(@Query("account") account: String,
                            @Query("page") page: Int,
                            @Query("pagesize") pageSize: Int = 20): Observable<HttpResult<List<RecommendMember>>>
}
