/*
 * Gives the app's screens one entry point for every backend request. Each public method takes the
 * caller's Subscriber and request arguments, builds an Observable from the shared Retrofit
 * service, and hands both to execute. execute runs the network work on the io scheduler and
 * delivers results on the Android main thread. Most list endpoints are reduced from their
 * HttpResult wrapper to a plain mutable list by HttpResultListUnwrapper. Screens that need several
 * endpoints create a fresh holder per call; a chain of flatMap steps fills one field per response
 * in strict sequence, and a final map emits the filled holder. Any failure in the chain, including
 * an exception thrown inside a step, ends at the subscriber's onError, and the holder is then not
 * emitted.
 */
package com.galnebex.module

import com.google.gson.GsonBuilder
import com.galnebex.bean.Address
import com.galnebex.bean.Balance
import com.galnebex.bean.Bank
import com.galnebex.bean.Bonus
import com.galnebex.bean.Category
import com.galnebex.bean.Chateau
import com.galnebex.bean.ChoiceCategory
import com.galnebex.bean.City
import com.galnebex.bean.Comment
import com.galnebex.bean.Complex
import com.galnebex.bean.ComplexCategory
import com.galnebex.bean.ComplexCategoryContent
import com.galnebex.bean.DeliveryDetail
import com.galnebex.bean.EquityStatement
import com.galnebex.bean.HomeAD
import com.galnebex.bean.HomeCategory
import com.galnebex.bean.HomeWineKind
import com.galnebex.bean.Invoice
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
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Func1
import rx.schedulers.Schedulers

/**
 * 供APP所有数据读取.
 */
object GalnebexRepository {

    /**
     * Assigned in init and used there to create service; the methods below go through service, not
     * this field.
     */
    private val retrofit: Retrofit

    /**
     * Retrofit-generated implementation of GalnebexApi. Every request in this object goes through
     * it, including the requests started inside the nested step classes.
     */
    private val service: GalnebexApi

    /**
     * Runs once, the first time GalnebexRepository is accessed. Every method below shares the
     * client, Retrofit instance and service built here.
     */
    init {
        // One OkHttp client is configured here and shared by every request. The timeouts below are
        // set on this builder before build() is called, so they apply to all calls.
        val builder = OkHttpClient.Builder()

        // Lenient mode lets Gson accept JSON that strict parsing would reject, such as unquoted
        // names or single-quoted strings.
        val gson = GsonBuilder()
                .setLenient()
                .create()

        // The same 15 seconds applies to connecting, reading and writing. A request that stalls
        // past any of them fails, and the error reaches the subscriber's onError.
        val timeout = 15L
        builder.connectTimeout(timeout, TimeUnit.SECONDS)
        builder.readTimeout(timeout, TimeUnit.SECONDS)
        builder.writeTimeout(timeout, TimeUnit.SECONDS)

        // Retrofit tries converter factories in the order they are added. ResponseConverterFactory
        // therefore gets the first chance at every type, and Gson handles only the types it
        // declines. RxJavaCallAdapterFactory is what lets GalnebexApi methods return rx
        // Observables.
        retrofit = Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(ResponseConverterFactory())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(ServerConfig.baseUrl)
                .build()

        // Calling a GalnebexApi method only describes the request. Nothing is sent until the
        // returned Observable is subscribed in execute.
        service = retrofit.create(GalnebexApi::class.java)
    }

    /**
     * 统一操作.
     */
    private fun <T> execute(observable: Observable<T>, subscriber: Subscriber<in T>) {
        // Every public method ends here. subscribeOn moves the subscription onto the io pool: the
        // HTTP call and every map and flatMap step upstream of observeOn. observeOn switches only
        // the callbacks to the main thread, so onNext, onError and onCompleted may touch views.
        // unsubscribeOn makes cancelling an in-flight call run on io as well. Nothing is returned;
        // callers cancel by unsubscribing the Subscriber they passed in.
        observable
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }

    /**
     * Emits the whole HttpResult wrapper rather than an unwrapped list, so the subscriber reads
     * the list from it itself. parent is forwarded unchanged.
     */
    fun getCities(subscriber: Subscriber<HttpResult<List<City>>>, parent: Int) {
        execute(service.getCities(parent), subscriber)
    }

    /**
     * Takes the same parent id as getCities but calls a different endpoint, getCities2.
     */
    fun getPickUpCities(subscriber: Subscriber<HttpResult<List<City>>>, parent: Int) {
        execute(service.getCities2(parent), subscriber)
    }

    /**
     * 获取首页分类栏目.
     */
    fun getHomeCategories(subscriber: Subscriber<in MutableList<HomeCategory>>) {
        // The unwrapper drops the HttpResult wrapper and emits a new mutable copy of its list. The
        // subscriber type is contravariant, so a subscriber of any supertype of
        // MutableList<HomeCategory> is accepted.
        val observable = service
                .getHomeCategories()
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取首页葡萄酒分类.
     */
    fun getWineKinds(subscriber: Subscriber<in MutableList<HomeWineKind.ListBean>>, shopId: Int) {
        // shopId is forwarded unchanged, and the list is unwrapped the same way as the home
        // categories.
        val observable = service
                .getWineKinds(shopId)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 登录.
     */
    fun login(subscriber: Subscriber<User>, account: String, pwd: String) {
        // The response converts straight to User, with no list unwrapping step.
        execute(service.login(account, pwd), subscriber)
    }

    /**
     * 获取体验版商品列表.
     */
    fun getComplex(subscriber: Subscriber<Complex>) {
        // A new Complex is made on each call, with both constructor arguments null. It is shared
        // by the steps below, which fill it as responses arrive.
        val complex = Complex(null, null)
        // Two requests run one after the other. The shop-products response fills limitedList, and
        // the loader then issues the home-products request, whose response fills salesList.
        // Finally the mapper discards that last response and emits the shared Complex.
        // AppState.loginAccount is read here for the first request and read again inside the
        // loader for the second.
        val observable = service.getShopProducts(0, AppState.loginAccount)
                .flatMap(ComplexLimitedLoader(complex))
                .flatMap(ComplexSalesLoader(complex))
                //数据转换
                .map(ComplexMapper(complex))
        execute(observable, subscriber)
    }

    /**
     * 按店铺分页获取猜你喜欢的商品 (index7.php).
     */
    fun getLikeProducts(subscriber: Subscriber<List<Product>>,
                             shopId: Int,
                             page: Int,
                             pageSize: Int) {
        // page and pageSize are forwarded unchanged; how pages are numbered is up to the endpoint.
        val observable = service.getLikeProducts(shopId, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 发送注册短信验证码.
     */
    fun sendSmsCode(subscriber: Subscriber<Message>, account: String) {
        execute(service.sendSmsCode(account), subscriber)
    }

    /**
     * 用户注册.
     */
    fun register(subscriber: Subscriber<Message>, account: String, pwd: String, code: String) {
        // The service takes code before pwd, the reverse of this method's parameter order.
        // Swapping them here would send the password in the code position.
        execute(service.register(account, code, pwd), subscriber)
    }

    /**
     * 首页广告.
     */
    fun getHomeAds(subscriber: Subscriber<in MutableList<HomeAD>>) {
        val observable = service.getHomeBanners().map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    fun getPopupAds(subscriber: Subscriber<in MutableList<HomeAD>>) {
        // The popup list comes from the getNewProducts endpoint but is parsed into the same HomeAD
        // list type as the banners.
        val observable = service.getNewProducts().map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取购物车相关页面栏目分类.
     */
    fun getCategories(subscriber: Subscriber<in MutableList<Category>>, parentid: Int, type: Int) {
        // The same getCategories endpoint also starts getComplexCategoryContent and
        // getComplexCategory. Here only its list is emitted.
        val observable = service.getCategories(parentid, type).map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取购物车相关页面栏目下内容.
     */
    fun getComplexCategoryContent(subscriber: Subscriber<ComplexCategoryContent>,
                                  parentid: Int,
                                  type: Int,
                                  id: Int?) {
        // Made fresh on each call with two empty lists passed in. The steps below overwrite its
        // title and content lists as responses arrive.
        val content = ComplexCategoryContent(ArrayList(), ArrayList())
        // Makes two getCategories requests in sequence: the first with type returns the titles,
        // and the second reuses parentid. The second call's type argument is the given id, or,
        // when id is null, the deptID of the first title. Example: id = null and a first title
        // with deptID 12 gives a second call of getCategories(parentid, 12).
        val observable = service.getCategories(parentid, type)
                //标题list及获取第一个标题的id进行对下一请求赋值
                .flatMap(CategoryListLoader(content, id, parentid))
                //处理数据
                .flatMap(CategoryContentSaver(content))
                //转化数据
                .map(ComplexCategoryContentMapper(content))

        execute(observable, subscriber)
    }

    /**
     * 购物车.
     */
    fun getComplexCategory(subscriber: Subscriber<ComplexCategory>,
                                  parentid: Int,
                                  type: Int) {
        // All five constructor arguments start null. Each of the five steps below sets one list,
        // so on success every list has been set from its own response.
        val category = ComplexCategory(null, null, null, null, null)
        // Five requests run strictly one after another, each starting only after the previous
        // response has been stored. The order is categories, wine types, chateaux, choice
        // categories, then places with argument 0. A failure at any step skips the rest and
        // reaches onError, and the partly filled holder is never emitted.
        val observable = service.getCategories(parentid, type)
                //分类
                .flatMap(CategoryTypesLoader(category))
                //葡萄酒分类
                .flatMap(WineTypeLoader(category))
                .flatMap(ChateauLoader(category))
                .flatMap(ChoiceLoader(category))
                .flatMap(PlaceSaver(category))
                //数据转换
                .map(ComplexCategoryMapper(category))
        execute(observable, subscriber)
    }

    /**
     * 获取酒手数据.
     */
    fun getWineHand(subscriber: Subscriber<WineHand>) {
        execute(service.getWineHand(), subscriber)
    }

    /**
     * 获取购物车里的商品 (shopping_cart.php).
     */
    fun getCart(subscriber: Subscriber<in MutableList<Product>>,
                        account: String,
                        shopId: Int) {
        // account and shopId together select the cart, and the emitted list is a mutable copy.
        val observable = service.getCart(account, shopId)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 加入购物车.
     */
    fun addToCart(subscriber: Subscriber<Message>,
                  account: String,
                  productId: Int,
                  quantity: Int,
                  shopId: Int,
                  spec: Int?,
                  specValue: Int?,
                  unit: Int?) {
        // spec, specValue and unit may be null. All arguments are forwarded unchanged, in the same
        // order as this method's parameters.
        execute(service.addToCart(account,
                productId,
                quantity,
                shopId,
                spec,
                specValue,
                unit), subscriber)
    }

    /**
     * 选中购物车里的商品去结算 (cartsel.php).
     */
    fun selectCartItems(subscriber: Subscriber<Message>,
                     account: String,
                     orderIds: String?) {
        // orderIds is a single nullable String, forwarded unchanged.
        execute(service.selectCartItem(account, orderIds), subscriber)
    }

    /**
     * 删除购物车里的商品.
     */
    fun deleteCartItem(subscriber: Subscriber<Message>,
                       account: String,
                       orderIds: String?) {
        execute(service.deleteCartItem(account, orderIds), subscriber)
    }

    /**
     * 修改购物车商品数量 (cartqty.php).
     */
    fun updateCartQuantity(subscriber: Subscriber<Message>,
                     account: String,
                     orderId: Int?,
                     quantity: Int) {
        // orderId may be null. quantity is forwarded with no range check here.
        execute(service.updateCartQty(account, orderId, quantity), subscriber)
    }

    /**
     * 搜索商品列表.
     */
    fun searchProducts(subscriber: Subscriber<in MutableList<Product>>,
                       page: Int,
                       pageSize: Int,
                       shopId: Int,
                       account: String?,
                       deptId: Int?,
                       placeId: Int?,
                       wineType: Int?,
                       chateauId: Int?,
                       price1: String?,
                       price2: String?,
                       keyword: String?,
                       mType: Int?,
                       asc: String?,
                       sort: String?,
                       oneKey: String?) {
        // All fifteen arguments are forwarded in the same order as this method's parameters. Null
        // filters are passed through as null; this method does not drop them.
        val observable = service.getProductList(page,
                pageSize,
                shopId,
                account,
                deptId,
                placeId,
                wineType,
                chateauId,
                price1,
                price2,
                keyword,
                mType,
                asc,
                sort,
                oneKey)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 账户中心.
     */
    /**
     * 各状态订单数量 (orderstatusall.php).
     */
    fun getOrderStatusCounts(subscriber: Subscriber<in MutableList<Quantity>>, account: String) {
        // Emits the list as the endpoint returns it; no sorting or filtering happens here.
        val observable = service.getOrderStatusCounts(account)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取订单列表.
     */
    fun getOrders(subscriber: Subscriber<in MutableList<Orders>>,
                  page: Int,
                  pageSize: Int,
                  account: String,
                  status: Int) {
        // The service takes account first and then page, pageSize and status, unlike this method's
        // page-first parameter order.
        val observable = service
                .getOrders(account, page, pageSize, status)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取订单详情.
     */
    fun getOrderDetail(subscriber: Subscriber<OrderDetail>,
                       account: String,
                       orderNo: String) {
        execute(service.getOrderDetail(account, orderNo), subscriber)
    }

    /**
     * 订单确认收货.
     */
    fun updateOrderStatus(subscriber: Subscriber<Message>,
                     account: String,
                     orderNo: String,
                     status: Int) {
        // status is forwarded unchanged; nothing here limits which value is sent.
        execute(service.updateOrderStatus(account, orderNo, status), subscriber)
    }

    /**
     * 选择收货地址/保存在购物车.
     */
    fun updateShipping(subscriber: Subscriber<Message>,
                    account: String,
                    shopId: Int,
                    shipping: Int?,
                    ps: Int?,
                    sCity: Int?,
                    sCity2: Int?,
                    sCity3: Int?,
                    city: Int?,
                    city2: Int?,
                    city3: Int?,
                    content: String?,
                    mobile: String?,
                    address: String?,
                    postcode: String?) {
        // Arguments go out in a different order from this method's parameters: ps right
        // after shopId, and shipping after sCity3.
        execute(service.updateShipping(account,
                shopId,
                ps,
                sCity,
                sCity2,
                sCity3,
                shipping,
                city,
                city2,
                city3,
                content,
                mobile,
                address,
                postcode), subscriber)
    }

    /**
     * 获取配送地址信息.
     */
    fun getDeliveryDetail(subscriber: Subscriber<DeliveryDetail>,
                          account: String,
                          shopId: Int) {
        execute(service.getDeliveryDetail(account, shopId), subscriber)
    }

    /**
     * 获取所有地址.
     */
    fun getAddresses(subscriber: Subscriber<in MutableList<Address>>, account: String) {
        val observable = service.getAddresses(account)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 修改地址 (myaddress_edit.php).
     */
    fun editAddress(subscriber: Subscriber<Message>,
                    account: String,
                    address: Address?) {
        // address and its myaddress_id must both resolve to values. Otherwise !! throws on the
        // calling thread before any request is built. The other fields may be null and are
        // forwarded unchanged.
        execute(service.editAddress(account,
                address?.myaddress_id!!,
                address?.sname,
                address?.smobile,
                address?.scity,
                address?.scity2,
                address?.scity3,
                address?.saddress,
                address?.spostcode,
                address?.mr), subscriber)
    }

    /**
     * 获取酒店列表.
     */
    fun getShops(subscriber: Subscriber<in MutableList<Shop>>) {
        val observable = service
                .getShops()
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取个人信息.
     */
    fun getPersonInfo(subscriber: Subscriber<PersonInfo>, account: String) {
        execute(service.getPersonInfo(account), subscriber)
    }

    /**
     * 修改个人信息.
     */
    fun updatePersonInfo(subscriber: Subscriber<Message>,
                         account: String,
                         personInfo: PersonInfo) {
        // The fields of personInfo are read when this call is built. Later changes to personInfo
        // do not affect the request.
        execute(service.editAccount(account,
                personInfo.memberName,
                personInfo.nickname,
                personInfo.memberSex,
                personInfo.eMail,
                personInfo.memberMobile,
                personInfo.telePhone,
                personInfo.city,
                personInfo.city2,
                personInfo.city3,
                personInfo.address,
                personInfo.postcode,
                personInfo.img), subscriber)
    }

    /**
     * 修改密码.
     */
    fun changePassword(subscriber: Subscriber<Message>,
                       account: String,
                       oldpwd: String,
                       newpwd: String) {
        execute(service.changePassword(account, oldpwd, newpwd), subscriber)
    }

    /**
     * 忘记密码 (forgotpwd.php).
     */
    fun forgotPassword(subscriber: Subscriber<Message>, account: String) {
        execute(service.forgotPassword(account), subscriber)
    }

    /**
     * 提交订单.
     */
    fun submitOrder(subscriber: Subscriber<SubmitOrder>,
                    account: String,
                    shopId: Int,
                    address: Address?,
                    shop: Shop?,
                    payment: Int?,
                    invoice: Invoice?) {
        // payment!! throws on the calling thread, before the request, when it is null. A null
        // address, shop or invoice is not an error; each of its fields is simply passed as null.
        execute(service.submitOrder(account,
                shopId,
                address?.sname,
                address?.scity,
                address?.scity2,
                address?.scity3,
                address?.smobile,
                address?.saddress,
                address?.spostcode,
                payment!!,
                shop?.shopID,
                shop?.date,
                shop?.time,
                invoice?.invoiceType,
                invoice?.invoiceTitle,
                invoice?.invoiceCompany,
                invoice?.invoiceNo,
                invoice?.invoiceEmail,
                invoice?.invoicePhone), subscriber)
    }

    /**
     * 注销.
     */
    fun logout(subscriber: Subscriber<Message>, account: String) {
        // This overload sends the account. logout(subscriber) and getMessage call a different
        // service overload that takes no arguments.
        execute(service.logout(account), subscriber)
    }

    /**
     * 获取订单列表.
     */
    fun getPickUpOrders(subscriber: Subscriber<in MutableList<Orders>>,
                     page: Int,
                     pageSize: Int,
                     account: String,
                     status: Int) {
        // Uses the getFdOrders endpoint, and the result is unwrapped the same way as in getOrders.
        val observable = service
                .getFdOrders(account, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取订单详情.
     */
    fun getPickUpOrderDetail(subscriber: Subscriber<OrderDetail>,
                     account: String,
                     orderNo: String) {
        // Emits the same OrderDetail type as getOrderDetail, but from the getFdOrderDetail
        // endpoint.
        execute(service.getFdOrderDetail(account, orderNo), subscriber)
    }

    /**
     * balance余额.
     */
    fun getBalance(subscriber: Subscriber<Balance>, account: String) {
        execute(service.getBalance(account), subscriber)
    }

    /**
     * 提交提现申请 (cashout_edit.php).
     */
    fun submitCashout(subscriber: Subscriber<Message>, bank: Bank) {
        // There is no separate account parameter; the account comes from bank.c_acc, which must be
        // non-null or !! throws before the request. c_amount is sent as its toString() text, and
        // the other fields are forwarded unchanged.
        execute(service.submitCashout(
                bank.c_acc!!,
                bank.c_code,
                bank.c_name,
                bank.c_bank_name1,
                bank.c_bank_name,
                bank.c_bank_account,
                bank.c_amount.toString()), subscriber)
    }

    /**
     * 获取提现记录 (cashout_list.php).
     */
    fun getBanks(subscriber: Subscriber<in MutableList<Bank>>,
                 account: String,
                 page: Int,
                 pageSize: Int) {
        // Each Bank in the emitted list is one record from getBankList. submitCashout reads its
        // fields from this same Bank type.
        val observable = service
                .getBankList(account, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 充值.
     */
    fun recharge(subscriber: Subscriber<Recharge>,
                 account: String,
                 amount: String,
                 type: Int) {
        // amount is sent as the String given, so any formatting is the caller's job. type is
        // forwarded unchanged.
        execute(service.submitRecharge(account, amount, type), subscriber)
    }

    /**
     * 获取充值记录.
     */
    fun getRechargeRecords(subscriber: Subscriber<in MutableList<Recharge>>,
                           account: String,
                           page: Int,
                           pageSize: Int) {
        val observable = service
                .getRechargeList(account, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取股权申请列表.
     */
    fun getEquityStatements(subscriber: Subscriber<in MutableList<EquityStatement>>,
                            account: String,
                            page: Int,
                            pageSize: Int) {
        val observable = service
                .getEquityList(account, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取股权申请.
     */
    fun getEquityStatement(subscriber: Subscriber<EquityStatement>, id: Int) {
        // Looks up the statement by id alone; no account is sent.
        execute(service.getEquityDetail(id), subscriber)
    }

    /**
     * 收藏或取消收藏商品 (favpro.php, action add/del).
     */
    fun toggleFavorite(subscriber: Subscriber<Message>,
                          account: String,
                          wareId: Int,
                          action: String) {
        // One endpoint handles both directions, chosen by action. No local check limits the value
        // of action.
        execute(service.toggleFavorite(account, wareId, action), subscriber)
    }

    /**
     * 获取对比的商品列表 (bjpro_list.php).
     */
    fun getCompareProducts(subscriber: Subscriber<in MutableList<Product>>,
                         account: String,
                         page: Int,
                         pageSize: Int) {
        // Reads from getSavedProducts, the listing side of the toggleSavedProduct call used by
        // toggleCompare.
        val observable = service.getSavedProducts(account, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取评论列表.
     */
    fun getComments(subscriber: Subscriber<in MutableList<Comment>>,
                    wareId: Int,
                    page: Int,
                    pageSize: Int) {
        // Lists comments for one product by wareId and sends no account. getUserComments below
        // lists comments by account instead.
        val observable = service
                .getCommentPage(wareId, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取我的评论列表.
     */
    fun getUserComments(subscriber: Subscriber<in MutableList<Comment>>,
                        account: String,
                        page: Int,
                        pageSize: Int) {
        val observable = service
                .getMyComments(account, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 加入或移出对比 (bjpro.php, action add/del).
     */
    fun toggleCompare(subscriber: Subscriber<Message>,
                    account: String,
                    wareId: Int,
                    action: String) {
        execute(service.toggleSavedProduct(account, wareId, action), subscriber)
    }

    /**
     * 获取收藏的商品列表 (favpro_list.php).
     */
    fun getFavoriteProducts(subscriber: Subscriber<in MutableList<Product>>,
                           account: String,
                           page: Int,
                           pageSize: Int) {
        val observable = service
                .getFavoriteProducts(account, page, pageSize)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 根据id获取商品详情.
     */
    fun getProductDetail(subscriber: Subscriber<ProductDetail>,
                             account: String?,
                             wareId: Int) {
        // account may be null, so details can be requested without a logged-in account; it is then
        // forwarded as null.
        execute(service.getProductDetail(account, wareId), subscriber)
    }

    /**
     * 获取购物车商品总数 (cartqtyall.php).
     */
    fun getQuantity(subscriber: Subscriber<Quantity>, account: String) {
        // Emits a single Quantity from getCartQuantity, whereas getOrderStatusCounts emits a list
        // of them.
        execute(service.getCartQuantity(account), subscriber)
    }

    /**
     * 获取邀请链接 (invite.php).
     */
    fun getInviteInfo(subscriber: Subscriber<Result>, account: String) {
        execute(service.getInviteInfo(account), subscriber)
    }

    /**
     * 获取推荐人数据.
     */
    fun getRecommendMembers(subscriber: Subscriber<in MutableList<RecommendMember>>,
                            account: String,
                            page: Int) {
        // Paged by page alone; this method has no page-size parameter.
        val observable = service.getRecommendMembers(account, page)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 验证商品.
     */
    fun verifyProduct(subscriber: Subscriber<VerifyProduct>, id: String) {
        execute(service.verifyProduct(id), subscriber)
    }

    /**
     * 支付宝付款.
     */
    fun getAlipayOrder(subscriber: Subscriber<String>, orderNo: String) {
        // Emits the converted String directly; no list unwrapping happens here.
        execute(service.getAlipaySign(orderNo), subscriber)
    }

    /**
     * 微信付款.
     */
    fun getWechatPay(subscriber: Subscriber<Wechat>, orderNo: String) {
        execute(service.getWechatPayParams(orderNo), subscriber)
    }

    /**
     * 余额支付 (yepay.php).
     */
    fun payWithBalance(subscriber: Subscriber<Message>, orderNo: String) {
        // Only the order number is sent; no account goes with this payment request.
        execute(service.payOrder(orderNo), subscriber)
    }

    /**
     * 提交地址.
     */
    fun addAddress(subscriber: Subscriber<Message>, account: String, address: Address) {
        // Unlike editAddress, address is non-null here and no address id is sent. The remaining
        // fields go out in the same order.
        execute(service.addAddress(account,
                address.sname,
                address.smobile,
                address.scity,
                address.scity2,
                address.scity3,
                address.saddress,
                address.spostcode,
                address.mr), subscriber)
    }

    /**
     * 删除地址 (myaddress_del.php).
     */
    fun deleteAddress(subscriber: Subscriber<Message>, account: String, addressId: Int) {
        execute(service.deleteAddress(account, addressId), subscriber)
    }

    /**
     * 获取钱包明细.
     */
    fun getWalletRecords(subscriber: Subscriber<in MutableList<WalletRecord>>,
                         account: String,
                         type: Int?,
                         page: Int,
                         pageSize: Int) {
        // type may be null and is forwarded unchanged. The list is unwrapped like the other paged
        // lists.
        val observable = service.getWalletHistory(account, type, page, pageSize).map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取一键商品列表.
     */
    fun getOneKeys(subscriber: Subscriber<in MutableList<OneKey>>) {
        val observable = service
                .getOneKeyList()
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取版本信息.
     */
    fun getVersion(subscriber: Subscriber<Version>) {
        execute(service.getVersion(), subscriber)
    }

    /**
     * 获取个人中心内容.
     */
    fun getPersonCenter(subscriber: Subscriber<PersonCenter>) {
        //留存于map操作符中,作其他数据的初始值.
        val ref = Ref.ObjectRef<PersonCenter>()
        // Starts with an empty PersonCenter so the holder is never empty. PersonCenterLoader
        // replaces it before HlcountSaver and PersonCenterMapper read it.
        ref.element = PersonCenter()
        // Makes two requests. getPersonCenter's response is kept in ref; then getWaitingBonus is
        // requested, and only its hlcount is copied onto the kept object, which the mapper emits.
        // Example: if the first response has hlcount 0 and the second has 3, the subscriber
        // receives the first response's object with hlcount 3.
        val observable = service
                .getPersonCenter()
                .flatMap(PersonCenterLoader(ref))
                .flatMap(HlcountSaver(ref))
                .map(PersonCenterMapper(ref))
        execute(observable, subscriber)
    }

    /**
     * 退出登录 (xinge_quit.php).
     */
    fun getMessage(subscriber: Subscriber<Message>) {
        // Calls the same no-argument service.logout as logout(subscriber) below, so it sends the
        // same request and emits its Message.
        execute(service.logout(), subscriber)
    }

    /**
     * 获取新闻资讯列表.
     */
    fun getNews(subscriber: Subscriber<in MutableList<News>>, id: Int, page: Int) {
        // id and page are forwarded unchanged; there is no page-size parameter.
        val observable = service.getNewsList(id, page)
                .map(HttpResultListUnwrapper())
        execute(observable, subscriber)
    }

    /**
     * 获取新闻详情.
     */
    fun getNewsDetail(subscriber: Subscriber<News>, newsId: Int) {
        execute(service.getNewsContent(newsId), subscriber)
    }

    /**
     * 检查更新.
     */
    fun checkUpdate(subscriber: Subscriber<Message>,
                    appVersion: String,
                    deviceVersion: String,
                    ip: String) {
        execute(service.checkAppDownload(appVersion, deviceVersion, ip), subscriber)
    }

    /**
     * 退出登录 (xinge_quit.php).
     */
    fun logout(subscriber: Subscriber<Message>) {
        // Sends no account, unlike logout(subscriber, account), which calls the overload that
        // takes one.
        execute(service.logout(), subscriber)
    }

    /**
     * 获取链动返利.
     */
    fun getBonus(subscriber: Subscriber<Bonus>) {
        execute(service.queryBonus(), subscriber)
    }

    /**
     * 领取分红 (lcfh.php).
     */
    fun takeBonus(subscriber: Subscriber<Message>) {
        execute(service.takeBonus(), subscriber)
    }

    //统一获取HttpResult.list

    private class HttpResultListUnwrapper<T> : Func1<HttpResult<List<T>>, MutableList<T>> {
        /**
         * The type parameter is inferred at each call site, so this one class serves every list
         * endpoint above.
         */
        override fun call(httpResult: HttpResult<List<T>>): MutableList<T> {
            // toMutableList always builds a new list, so the subscriber gets its own copy and can
            // edit it without touching the parsed response.
            return httpResult.list.toMutableList()
        }
    }

    //保存salesList

    private class ComplexSalesLoader(private val complex: Complex) : Func1<HttpResult<List<Product>>, Observable<HttpResult<List<Product>>>> {
        /**
         * Receives the home-products response that ComplexLimitedLoader requested.
         */
        override fun call(result: HttpResult<List<Product>>): Observable<HttpResult<List<Product>>> {
            // !! throws when the response has no list. flatMap turns that into onError, so a
            // Complex without salesList is never emitted.
            complex.salesList = result.list!!
            // Re-emits the response unchanged only so the chain reaches ComplexMapper, which
            // ignores it.
            return Observable.just(result)
        }
    }

    //数据转换

    private class ComplexMapper(private val complex: Complex) : Func1<HttpResult<List<Product>>, Complex> {
        override fun call(result: HttpResult<List<Product>>): Complex {
            // Ignores its input and returns the holder that the two loaders filled. It runs only
            // after both lists have been set.
            return complex
        }
    }

    //保存limitedList并请求salesList

    private class ComplexLimitedLoader(private val complex: Complex) : Func1<HttpResult<List<Product>>, Observable<HttpResult<List<Product>>>> {
        override fun call(result: HttpResult<List<Product>>): Observable<HttpResult<List<Product>>> {
            // Throws through !! when the shop-products response has no list; that ends the chain
            // with onError before the second request starts.
            complex.limitedList = result.list!!
            // Nested classes of this object can use service directly. AppState.loginAccount is
            // read when the first response arrives, not when getComplex was called.
            return service.getHomeProducts(0, AppState.loginAccount)
        }
    }

    //标题list及获取第一个标题的id进行对下一请求赋值

    private class CategoryListLoader(private val content: ComplexCategoryContent,
                                     private val id: Int?,
                                     private val parentid: Int) : Func1<HttpResult<List<Category>>, Observable<HttpResult<List<Category>>>> {
        override fun call(result: HttpResult<List<Category>>): Observable<HttpResult<List<Category>>> {
            // Stores the title list exactly as returned; nothing here filters or sorts it.
            content.listTitle = result.list
            return if (id == null)
                // With no id, the first title's deptID chooses the content. An empty title list
                // throws IndexOutOfBoundsException and a null deptID throws NullPointerException;
                // both reach onError through flatMap.
                service.getCategories(parentid, result.list[0].deptID!!)
            else
                service.getCategories(parentid, id)
        }
    }

    //保存数据

    private class CategoryContentSaver(private val content: ComplexCategoryContent) : Func1<HttpResult<List<Category>>, Observable<HttpResult<List<Category>>>> {
        override fun call(t: HttpResult<List<Category>>): Observable<HttpResult<List<Category>>> {
            // A null content list leaves listContent as it was rather than failing, unlike the !!
            // checks in the getComplex steps.
            t.list?.let { content.listContent = it }
            return Observable.just(t)
        }
    }

    //复杂数据转换

    private class ComplexCategoryContentMapper(private val content: ComplexCategoryContent) : Func1<HttpResult<List<Category>>, ComplexCategoryContent> {
        override fun call(result: HttpResult<List<Category>>): ComplexCategoryContent {
            // Returns the holder; the second response itself is not used further.
            return content
        }
    }

    //分类

    private class CategoryTypesLoader(private val category: ComplexCategory) : Func1<HttpResult<List<Category>>, Observable<HttpResult<List<WineType>>>> {
        override fun call(result: HttpResult<List<Category>>): Observable<HttpResult<List<WineType>>> {
            // Stores the getCategories list, then starts the wine-type request, the second of
            // five.
            category.categorylist = result.list
            return service.getWineTypes()
        }
    }

    //葡萄酒分类

    private class WineTypeLoader(private val category: ComplexCategory) : Func1<HttpResult<List<WineType>>, Observable<HttpResult<List<Chateau>>>> {
        override fun call(result: HttpResult<List<WineType>>): Observable<HttpResult<List<Chateau>>> {
            // Stores the wine types, then starts the chateau request.
            category.winetypelist = result.list
            return service.getChateaux()
        }
    }

    //酒庄

    private class ChateauLoader(private val category: ComplexCategory) : Func1<HttpResult<List<Chateau>>, Observable<HttpResult<List<ChoiceCategory>>>> {
        override fun call(result: HttpResult<List<Chateau>>): Observable<HttpResult<List<ChoiceCategory>>> {
            // Stores the chateaux, then starts the choice-category request.
            category.chateaulist = result.list
            return service.getChoiceCategories()
        }
    }

    /**
     * Fourth step of getComplexCategory.
     */
    private class ChoiceLoader(private val category: ComplexCategory) : Func1<HttpResult<List<ChoiceCategory>>, Observable<HttpResult<List<Place>>>> {
        override fun call(result: HttpResult<List<ChoiceCategory>>): Observable<HttpResult<List<Place>>> {
            category.choicelist = result.list
            // Places are always requested with argument 0.
            return service.getPlaces(0)
        }
    }

    private class PlaceSaver(private val category: ComplexCategory) : Func1<HttpResult<List<Place>>, Observable<HttpResult<List<Place>>>> {
        override fun call(result: HttpResult<List<Place>>): Observable<HttpResult<List<Place>>> {
            // Last store of the chain. The response is re-emitted only so that
            // ComplexCategoryMapper runs.
            category.placelist = result.list
            return Observable.just(result)
        }
    }

    //复杂数据转换

    private class ComplexCategoryMapper(private val category: ComplexCategory) : Func1<HttpResult<List<Place>>, ComplexCategory> {
        override fun call(result: HttpResult<List<Place>>): ComplexCategory {
            // Ignores the places response already stored and returns the holder with all five
            // lists set.
            return category
        }
    }

    //personCenter

    private class PersonCenterLoader(private val ref: Ref.ObjectRef<PersonCenter>) : Func1<PersonCenter, Observable<PersonCenter>> {
        override fun call(personCenter: PersonCenter): Observable<PersonCenter> {
            // Replaces the placeholder set in getPersonCenter with the server's object. Later
            // steps change and emit this object.
            ref.element = personCenter
            // The second request's result reaches HlcountSaver as another PersonCenter.
            return service.getWaitingBonus()
        }

    }

    private class HlcountSaver(private val ref: Ref.ObjectRef<PersonCenter>) : Func1<PersonCenter, Observable<PersonCenter>> {
        override fun call(personCenter: PersonCenter): Observable<PersonCenter> {
            ref.element?.let {
                // Copies only hlcount; every other field of the second response is dropped.
                it.hlcount = personCenter.hlcount
            }
            // Re-emits the second response so the chain continues; PersonCenterMapper ignores it.
            return Observable.just(personCenter)
        }
    }

    private class PersonCenterMapper(private val ref: Ref.ObjectRef<PersonCenter>) : Func1<PersonCenter, PersonCenter> {
        override fun call(t: PersonCenter): PersonCenter {
            // Emits the first response's object, now carrying the copied hlcount, rather than the
            // second response.
            return ref.element as PersonCenter
        }
    }
}
