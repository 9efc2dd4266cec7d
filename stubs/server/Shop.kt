// Stands in for the shop backend (the PHP service under https://www.shop.example/appjson/ that
// module/GalnebexApi.kt calls, which cannot be had here): its in-memory store and the answer of
// each endpoint, computed from the query and the store. The catalogue and seed accounts come from
// shop.json. ShopServer serves these answers over HTTP.
package com.galnebex.server

import com.google.gson.JsonObject
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.security.Signature
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import kotlin.random.Random

class Fail(msg: String) : Exception(msg)

fun fail(msg: String): Nothing = throw Fail(msg)

/** The query of one request: absent and empty parameters read as null (Retrofit leaves nulls out). */
class Query(private val m: Map<String, String>) {
    fun s(k: String) = m[k]?.trim()?.takeIf { it.isNotEmpty() }
    fun i(k: String) = s(k)?.toDoubleOrNull()?.toInt()
    /** An id that filters a list: 0 or less means "all". */
    fun id(k: String) = i(k)?.takeIf { it > 0 }
    fun req(k: String) = s(k) ?: fail("缺少参数$k")
    val page get() = (i("page") ?: 0).coerceAtLeast(0)
    val size get() = (i("pagesize") ?: 20).coerceIn(1, 100)
}

class Prod(val id: Int = 0, val name: String = "", val en: String = "", val dept: Int = 0, val price: Int = 0,
           val sc: Int = 0, var stock: Int = 0, var sales: Int = 0, val year: String = "", val rle: String = "",
           val winetype: Int = 0, val place: Int = 0, val chateau: Int = 0, val mtype: Int = 0,
           val onekey: List<Int> = listOf(), val hj1: String? = null, val hj2: String? = null, val bz: String? = null,
           val unit: String = "", val off: Int = 0)

class Acc(var account: String = "", var pwd: String = "", var name: String = "", var nickname: String = "",
          var sex: String = "", var email: String = "", var mobile: String = "", var tel: String = "",
          var city: Int? = null, var city2: Int? = null, var city3: Int? = null, var address: String = "",
          var postcode: String = "", var img: String = "avatar.png", var clazz: Int = 0, var gqhy: Int = 0,
          var ye: Double = 0.0, var hl: Double = 0.0, var fh: Double = 0.0, var tj: String? = null,
          var black: Boolean = false, var date: String = "", var id: Int = 0, var token: String? = null)

/** lines: [wareid, qty, price]; fb: the invoice fields as sent (fbtype, fbname, fbcompany, fbno, fbemail, fbmobile). */
class Order(var orderno: String = "", var account: String = "", var status: Int = 1, var shipping: String = "1",
            var payment: Int = 0, var lines: List<List<Int>> = listOf(), var name: String? = null,
            var phone: String? = null, var city: Int? = null, var city2: Int? = null, var city3: Int? = null,
            var address: String? = null, var postcode: String? = null, var wuliu: String? = null,
            var wuliuno: String? = null, var indate: String = "", var yf: Int = 0, var zt: Int? = null,
            var ztdate: String? = null, var zttime: String? = null, var ztno: String? = null,
            var fb: Map<String, String?> = mapOf()) {
    val total get() = lines.sumOf { it[1] * it[2] } + yf
}

/** shop.json as Gson reads it: tables are rows [id, (parent id,) name, ...]; every key must be present. */
class Data(val depts: List<List<Any>>, val places: List<List<Any>>, val winetypes: List<List<Any>>,
           val chateaux: List<List<Any>>, val choices: List<List<Any>>, val onekeys: List<List<Any>>,
           val products: List<Prod>, val banners: List<Int>, val ads: List<Int>, val homeCategories: List<List<String>>,
           val cities: List<List<Any>>, val tastingCities: List<Int>, val shops: List<List<Any>>,
           val payments: List<List<Any>>, val freight: Map<String, Int>, val classes: List<Int>,
           val classNames: List<String>, val referralRate: Double, val news: List<List<Any>>, val equity: List<List<Any>>,
           val codes: List<List<Any>>, val winehand: String, val alipayAppId: String, val wechatAppId: String,
           val wechatPartnerId: String, val version: JsonObject, val accounts: List<Acc>, val addresses: List<List<Any>>,
           val comments: List<List<Any>>, val orders: List<Order>)

private fun List<Any>.int(k: Int) = (this[k] as Number).toInt()
private fun List<Any>.str(k: Int) = this[k].toString()

class Shop(private val d: Data) {
    class Line(val id: Int, val account: String, val ware: Int, var qty: Int, var sel: Boolean = false)
    class Addr(val id: Int, val account: String, var sname: String?, var smobile: String?, var scity: Int?,
               var scity2: Int?, var scity3: Int?, var saddress: String?, var spostcode: String?, var mr: Int)
    /** The delivery chosen before the order summary: mode 0 express, 1 tasting room, 2 self pickup. */
    class Ship(val mode: Int, val city: Int?, val city2: Int?, val city3: Int?, val content: String?,
               val mobile: String?, val address: String?, val postcode: String?)
    class Recharge(val id: Int, val account: String, val cash: Int, val payment: Int, val date: String, var status: String = "未付款")
    class Record(val account: String, val type: Int, val credit: Double, val debit: Double, val memo: String, val orderno: String?, val date: String = now())

    private var seq = 1000
    private val products = d.products.associateBy { it.id }
    private val accounts = d.accounts.associateByTo(LinkedHashMap<String, Acc>()) { it.account }
    private val orders = d.orders.toMutableList()
    private val cart = mutableListOf<Line>()
    private val addresses = d.addresses.map {
        Addr(++seq, it.str(0), it.str(1), it.str(2), it.int(3), it.int(4), it.int(5), it.str(6), it.str(7), it.int(8))
    }.toMutableList()
    private val ships = HashMap<String, Ship>()
    private val favourites = HashMap<String, MutableList<Int>>()
    private val compares = HashMap<String, MutableList<Int>>()
    private val recharges = mutableListOf<Recharge>()
    private val cashouts = mutableListOf<Map<String, Any?>>()
    private val records = mutableListOf<Record>()
    private val codes = HashMap<String, String>()
    private val sessions = HashMap<String, String>()
    /** update_version/galnebex_update.json, which a test may change (e.g. a higher versioncode). */
    val version get() = d.version
    /** The SMS gateway's outbox: the last code or password sent to each number. */
    val sms = HashMap<String, String>()
    /** The push token that [account] last logged in with (login.php), cleared by logout (xinge_quit.php). */
    fun token(account: String) = accounts[account]?.token
    /** The first installs reported (appdownload.php). */
    var installs = 0
        private set
    /**
     * A fresh 1024-bit RSA key pair is made for each Shop, and RSASign.php signs with its private
     * half. Alipay checks an app's RSA2 sign against the public key registered for that app id,
     * and this key is not that one. So the order string has the form Alipay expects but would not
     * pass its check.
     */
    private val rsa = KeyPairGenerator.getInstance("RSA").apply { initialize(1024) }.genKeyPair()
    /**
     * The WeChat sign key is random for each Shop. WeChat Pay checks a PayReq sign with the API
     * key set for the merchant account, so signs made with this key match WeChat's format only.
     */
    private val wechatKey = hex(Random.nextBytes(16))
    private val routes = HashMap<String, (Query) -> Any?>()
    private val messages = HashSet<String>()

    init {
        accounts.values.forEachIndexed { i, a -> a.id = i + 1; if (a.mobile.isEmpty()) a.mobile = a.account }
        orders.forEach { o -> o.lines = o.lines.map { listOf(it[0], it[1], it.getOrElse(2) { _ -> prod(it[0]).price }) } }
        routesOfCatalogue(); routesOfAccount(); routesOfCart(); routesOfAddresses(); routesOfOrders(); routesOfWallet()
    }

    /** The answer to one request, or null for an unknown path. A failure is {"msg"} for the endpoints typed Message, else {"error":1,"msg"}. */
    fun answer(path: String, q: Query): Any? {
        val route = routes[path] ?: return null
        return try {
            route(q).let { if (it is String && path in messages) mapOf("msg" to it) else it }
        } catch (e: Fail) {
            if (path in messages) mapOf("msg" to e.message) else mapOf("error" to 1, "msg" to e.message)
        }
    }

    private fun get(path: String, f: (Query) -> Any?) { routes[path] = f }
    private fun msg(path: String, f: (Query) -> Any) { routes[path] = f; messages += path }

    // ---------------------------------------------------------------- helpers
    private fun prod(id: Int?) = products[id] ?: fail("商品不存在")
    private fun acc(q: Query) = accounts[q.s("account")] ?: fail("请先登录")
    private fun img(name: String) = "{base}img/$name.png"
    private fun name(table: List<List<Any>>, id: Int?) = table.firstOrNull { it.int(0) == id }?.str(table[0].size - 1) ?: ""
    private fun parent(table: List<List<Any>>, id: Int) = table.firstOrNull { it.int(0) == id }?.int(1) ?: 0
    private fun children(table: List<List<Any>>, pid: Int) = table.filter { it.int(1) == pid }
    private fun under(table: List<List<Any>>, id: Int, ancestor: Int): Boolean {
        var x = id
        while (x != 0) { if (x == ancestor) return true; x = parent(table, x) }
        return false
    }
    private fun country(place: Int): Int { var x = place; while (parent(d.places, x) != 0) x = parent(d.places, x); return x }
    private fun region(vararg ids: Int?) = ids.filterNotNull().joinToString("") { name(d.cities, it) }
    private fun <T> page(list: List<T>, q: Query) = mapOf("total" to list.size, "list" to list.drop(q.page * q.size).take(q.size))
    private fun <T> all(list: List<T>) = mapOf("total" to list.size, "list" to list)
    private fun money(x: Double) = String.format(Locale.ROOT, "%.2f", x)
    private fun ids(q: Query) = q.s("order_id")?.split(',')?.mapNotNull { it.trim().toIntOrNull() } ?: listOf()
    private fun comments(ware: Int? = null, account: String? = null) = d.comments
        .filter { (ware == null || it.int(0) == ware) && (account == null || it.str(1) == account) }.sortedByDescending { it.str(4) }
    private fun haoping(p: Prod) = comments(p.id).let { c -> if (c.isEmpty()) "100" else (c.count { it.int(2) >= 4 } * 100 / c.size).toString() }
    private fun paid(a: Acc) = orders.filter { it.account == a.account && it.status in 2..4 }.sumOf { it.total }.toDouble()

    private fun product(p: Prod, line: Line? = null) = mapOf(
        "WareID" to p.id, "WareName" to p.name, "WareName_en" to p.en, "qty" to (line?.qty ?: p.stock), "price" to p.price,
        "scprice" to p.sc, "haoping" to haoping(p), "saleqty" to p.sales, "pingle" to comments(p.id).size.toString(),
        "img" to img("p${p.id}"), "order_id" to (line?.id ?: 0), "nfen" to p.year, "rle" to p.rle,
        "winetype_id" to name(d.winetypes, p.winetype), "cfunit" to p.unit, "place_id" to name(d.places, p.place),
        "place" to name(d.places, country(p.place)) + " " + name(d.places, p.place), "chateau" to name(d.chateaux, p.chateau),
        "chateau_id" to p.chateau, "kcqty" to p.stock, "hj1" to p.hj1, "hj2" to p.hj2, "flag" to img("flag${country(p.place)}"))

    private fun ad(ware: Int, image: String) = mapOf("img" to img(image), "wareid" to ware)

    // ---------------------------------------------------------------- catalogue, home, news
    private fun routesOfCatalogue() {
        get("index1.php") { all(d.banners.mapIndexed { i, w -> ad(w, "banner$i") }) }
        get("index5.php") { all(d.ads.mapIndexed { i, w -> ad(w, "ad$i") }) }
        get("index2.php") {
            all(d.homeCategories.mapIndexed { i, (name, zd, value) ->
                val num = when (zd) { "DeptID" -> children(d.depts, value.toInt()).size; "onekey" -> d.onekeys.size
                    else -> d.products.count { it.mtype == value.toIntOrNull() } }
                mapOf("name" to name, "img" to img("home$i"), "zd" to zd, "zdvalue" to value, "num" to num)
            })
        }
        // index3: the products on offer, deepest discount first; index4: best sellers.
        get("index3.php") { all(d.products.filter { it.sc > it.price && it.off == 0 }.sortedBy { it.price * 100 / it.sc }.map { product(it) }) }
        get("index4.php") { all(d.products.filter { it.off == 0 }.sortedByDescending { it.sales }.map { product(it) }) }
        get("index6.php") {
            all(children(d.depts, 0).map { dept ->
                val id = dept.int(0)
                val best = d.products.filter { it.off == 0 && under(d.depts, it.dept, id) }.sortedByDescending { it.sales }
                mapOf("ad" to best.take(2).map { ad(it.id, "p${it.id}") },
                      "wareDept" to children(d.depts, id).map { mapOf("img" to img("d${it.int(0)}"), "DeptName" to it.str(2), "DeptID" to it.int(0)) })
            })
        }
        // "Guess you like": best rated first, leaving out what the account already keeps.
        get("index7.php") { q ->
            val kept = (favourites[q.s("account")] ?: listOf<Int>()) + cart.filter { it.account == q.s("account") }.map { it.ware }
            page(d.products.filter { it.off == 0 && it.id !in kept }.sortedWith(compareBy({ -haoping(it).toInt() }, { -it.sales })).map { product(it) }, q)
        }
        get("WareDept.php") { q ->
            all(children(d.depts, q.i("predeptid") ?: 0).map {
                mapOf("DeptName" to it.str(2), "img" to img("d${it.int(0)}"), "DeptID" to it.int(0), "num" to children(d.depts, it.int(0)).size, "choiceStr" to "")
            })
        }
        get("winetype.php") { all(d.winetypes.map { mapOf("winetype" to it.str(1), "winetype_id" to it.int(0), "choiceStr" to "") }) }
        get("chateau.php") { all(d.chateaux.map { mapOf("chateau" to it.str(1), "chateau_id" to it.int(0), "choiceStr" to "") }) }
        get("choice.php") { all(d.choices.map { mapOf("choice" to it.str(1), "choice_id" to it.int(0)) }) }
        get("onekey.php") { all(d.onekeys.map { mapOf("onekey" to it.str(1), "onekey_id" to it.int(0), "img" to img("onekey${it.int(0)}")) }) }
        get("place.php") { q -> all(children(d.places, q.i("pid") ?: 0).map { mapOf("place" to it.str(2), "place_id" to it.int(0), "choiceStr" to "") }) }
        get("city.php") { q -> all(children(d.cities, q.i("pid") ?: 0).map { mapOf("areano" to it.int(0), "areaname" to it.str(2)) }) }
        get("city2.php") { q ->
            all(children(d.cities, q.i("pid") ?: 0).filter { it.int(0) in d.tastingCities }.map { mapOf("areano" to it.int(0), "areaname" to it.str(2)) })
        }
        get("shop.php") { all(d.shops.map { mapOf("ShopName" to it.str(1), "ShopID" to it.int(0), "ShopAddress" to it.str(2), "tel" to it.str(3), "phone" to "") }) }
        get("pro_list.php") { q ->
            var list = d.products.filter { p ->
                q.id("deptid").let { it == null || under(d.depts, p.dept, it) } && q.id("place_id").let { it == null || under(d.places, p.place, it) } &&
                q.id("winetype").let { it == null || it == p.winetype } && q.id("chateau_id").let { it == null || it == p.chateau } &&
                q.i("price1").let { it == null || p.price >= it } && q.i("price2").let { it == null || p.price <= it } &&
                q.id("mtype").let { it == null || it == p.mtype } && q.id("onekey_id").let { it == null || it in p.onekey } &&
                q.s("keyword").let { it == null || p.name.contains(it, true) || p.en.contains(it, true) }
            }
            when (q.s("sort")) {
                null -> {}
                "saleqty" -> list = list.sortedBy { it.sales }
                else -> list = list.sortedBy { it.price }
            }
            if (q.s("sort") != null && q.s("asc") != "asc") list = list.reversed()
            page(list.map { product(it) }, q)
        }
        get("pro.php") { q ->
            val p = prod(q.i("wareid"))
            val base = product(p)
            base + mapOf("chateau_id" to name(d.chateaux, p.chateau),
                "sz" to if (favourites[q.s("account")]?.contains(p.id) == true) 1 else 0,
                "bj" to if (compares[q.s("account")]?.contains(p.id) == true) 1 else 0,
                "pcontent" to "${p.name}，产自${base["place"]}，年份${p.year}，容量${p.rle}。",
                "pcontentimg" to (1..2).joinToString(",") { img("p${p.id}_d$it") },
                "bz" to p.bz, "img" to (0..2).map { mapOf("img" to img(if (it == 0) "p${p.id}" else "p${p.id}_$it"), "imgname" to "${p.name}$it") })
        }
        get("probbs_list.php") { q -> page(comments(prod(q.i("wareid")).id).map { comment(it) }, q) }
        get("news_list.php") { q ->
            page(d.news.filter { it.int(1) == q.i("typeid") }.sortedByDescending { it.str(3) }
                .map { mapOf("subject" to it.str(2), "indate" to it.str(3), "news_id" to it.int(0), "img" to img("news${it.int(0)}")) }, q)
        }
        get("news_contents.php") { q ->
            val n = d.news.firstOrNull { it.int(0) == q.i("news_id") } ?: fail("资讯不存在")
            mapOf("subject" to n.str(2), "indate" to n.str(3), "news_id" to n.int(0), "content" to n.str(4), "img" to img("news${n.int(0)}"))
        }
        get("jds.php") { mapOf("content" to d.winehand, "img" to img("winehand")) }
        get("correct.php") { q ->
            val yc = q.req("yc")
            val c = d.codes.firstOrNull { it.str(0).equals(yc, true) } ?: return@get mapOf("yc" to yc, "msg" to "查无此码，谨防假冒")
            val p = prod(c.int(2))
            mapOf("yc" to c.str(0), "ycm" to c.str(1), "WareID" to p.id, "WareName" to p.name, "img" to img("p${p.id}"), "nfen" to p.year,
                "rle" to p.rle, "winetype" to name(d.winetypes, p.winetype), "ShopName" to name(d.shops.map { listOf(it[0], it[1]) }, c.int(3)),
                "place" to product(p)["place"], "chateau" to name(d.chateaux, p.chateau))
        }
        get("update_version/galnebex_update.json") { d.version }
        msg("appdownload.php") { q -> q.req("appversion"); installs++; "操作成功" }
    }

    private fun comment(c: List<Any>) = accounts[c.str(1)].let { a ->
        mapOf("nickname" to (a?.nickname ?: c.str(1)), "img" to "{base}upload/${a?.img ?: "avatar.png"}",
            "pf" to c.int(2), "content" to c.str(3), "indate" to c.str(4))
    }

    // ---------------------------------------------------------------- accounts
    private fun user(status: Int, a: Acc?) = mapOf("status" to status, "maccount2" to (a?.account ?: ""), "MemberID2" to (a?.id ?: 0),
        "mname2" to (a?.name ?: ""), "nickname2" to (a?.nickname ?: ""), "class2" to (a?.clazz ?: 0), "gqhy2" to (a?.gqhy ?: 0),
        "img" to if (a == null) "" else "{base}upload/${a.img}")

    private fun routesOfAccount() {
        // status: 2 logged in, 1 blacklisted, 3 unknown account or wrong password.
        get("login.php") { q ->
            val a = accounts[q.s("account")]?.takeIf { it.pwd == q.s("pwd") }
            val status = if (a == null) 3 else if (a.black) 1 else 2
            if (status == 2) a!!.token = q.s("token")
            user(status, a.takeIf { status == 2 })
        }
        msg("smsreg.php") { q ->
            val mobile = q.req("mobile")
            if (!mobile.matches(Regex("1\\d{10}"))) fail("手机号码格式错误")
            if (mobile in accounts) fail("该手机号已注册")
            val code = "%06d".format(Random.nextInt(1000000))
            val session = hex(Random.nextBytes(8))
            codes[mobile] = code; sessions[session] = mobile; send(mobile, code, "验证码")
            mapOf("msg" to "验证码已发送", "sessionid" to session)
        }
        msg("reg.php") { q ->
            val account = q.req("account")
            if (account in accounts) fail("该手机号已注册")
            if (codes[account] == null || codes[account] != q.s("cwebpwd")) fail("验证码错误")
            if (q.s("sessionid") != null && sessions[q.s("sessionid")] != account) fail("验证码已失效")
            val pwd = q.req("webpwd")
            if (pwd.length < 6) fail("密码至少6位")
            codes.remove(account)
            accounts[account] = Acc(account, pwd, nickname = "用户" + account.takeLast(4), mobile = account, date = now(), id = accounts.size + 1)
            "注册成功"
        }
        msg("forgotpwd.php") { q ->
            val a = accounts[q.s("account")] ?: fail("该手机号未注册")
            a.pwd = "%06d".format(Random.nextInt(1000000)); send(a.account, a.pwd, "新密码")
            "新密码已发送至您的手机"
        }
        msg("mypassword.php") { q ->
            val a = acc(q)
            if (q.s("oldwebpwd") != a.pwd) fail("原密码错误")
            val pwd = q.req("webpwd")
            if (pwd.length < 6) fail("新密码至少6位")
            a.pwd = pwd; "操作成功"
        }
        msg("xinge_quit.php") { q -> accounts[q.s("account")]?.token = null; "退出成功" }
        get("acc.php") { q ->
            val a = acc(q)
            // img: the file name, which the profile screen loads from the upload folder.
            mapOf("account" to a.account, "MemberName" to a.name, "nickname" to a.nickname, "MemberSex" to a.sex, "EMail" to a.email,
                "MemberMobile" to a.mobile, "TelePhone" to a.tel, "city" to a.city, "city2" to a.city2, "city3" to a.city3,
                "address" to a.address, "postcode" to a.postcode, "img" to a.img)
        }
        msg("acc_edit.php") { q ->
            val a = acc(q)
            q.s("email")?.let { if (!it.matches(Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))) fail("邮箱格式错误"); a.email = it }
            q.s("membermobile")?.let { if (!it.matches(Regex("1\\d{10}"))) fail("手机号码格式错误"); a.mobile = it }
            q.s("membername")?.let { a.name = it }; q.s("nickname")?.let { a.nickname = it }; q.s("membersex")?.let { a.sex = it }
            q.s("telephone")?.let { a.tel = it }; q.i("city")?.let { a.city = it }; q.i("city2")?.let { a.city2 = it }
            q.i("city3")?.let { a.city3 = it }; q.s("address")?.let { a.address = it }; q.s("postcode")?.let { a.postcode = it }
            q.s("img")?.let { a.img = it.substringAfterLast('/') }
            "更新成功"
        }
        // Member class follows the total of paid orders (thresholds in shop.json "classes").
        msg("classupdate.php") { q ->
            val a = acc(q)
            val reached = d.classes.indexOfLast { paid(a) >= it }
            if (reached <= a.clazz) fail("未达到升级条件")
            a.clazz = reached; "升级成功"
        }
        get("mycenter.php") { q ->
            val a = acc(q)
            // fx referred members, acount balance, gr bonus balance, yd orders, xf paid total, hlcount dividend to claim.
            mapOf("fx" to accounts.values.count { it.tj == a.account }.toString(), "acount" to money(a.ye), "gr" to money(a.hl),
                "yd" to orders.count { it.account == a.account }.toString(), "xf" to money(paid(a)), "hlcount" to money(a.fh))
        }
        get("hlcount.php") { q -> mapOf("hlcount" to money(acc(q).fh)) }
        get("fh.php") { q -> acc(q).let { mapOf("msg" to if (it.fh > 0) "可领取分红" else "暂无可领取分红", "fh" to it.fh, "see" to if (it.fh > 0) 1 else 0) } }
        msg("lcfh.php") { q ->
            val a = acc(q)
            if (a.fh <= 0) fail("暂无可领取分红")
            records += Record(a.account, 1, a.fh, 0.0, "领取分红", null)
            a.hl += a.fh; a.fh = 0.0; "领取成功"
        }
        get("mytjacc_list.php") { q ->
            val a = acc(q)
            page(accounts.values.filter { it.tj == a.account }.sortedByDescending { it.date }
                .map { mapOf("account" to it.account, "MemberName" to it.name, "class" to d.classNames.getOrElse(it.clazz) { "" }, "opdt" to it.date) }, q)
        }
        get("invite.php") { q -> mapOf("url" to "{base}invite.html?tj=${acc(q).account}") }
        get("invite.html") { q -> "<html><body><h3>邀请您注册</h3><p>推荐人：${accounts[q.s("tj")]?.nickname ?: ""}（${q.s("tj") ?: ""}）</p></body></html>" }
        msg("favpro.php") { q -> toggle(favourites, q) }
        msg("bjpro.php") { q -> toggle(compares, q) }
        get("favpro_list.php") { q -> page((favourites[acc(q).account] ?: listOf<Int>()).map { product(prod(it)) }, q) }
        get("bjpro_list.php") { q -> page((compares[acc(q).account] ?: listOf<Int>()).map { product(prod(it)) }, q) }
        get("accbbs_list.php") { q -> page(comments(account = acc(q).account).map { comment(it) }, q) }
        get("gqhy_list.php") { q ->
            page(if (acc(q).gqhy == 0) listOf() else d.equity.sortedByDescending { it.str(2) }.map { equity(it) - "content" }, q)
        }
        get("gqhy_edit.php") { q -> equity(d.equity.firstOrNull { it.int(0) == q.i("news_id") } ?: fail("公告不存在")) }
    }

    private fun equity(e: List<Any>) = mapOf("subject" to e.str(1), "indate" to e.str(2), "news_id" to e.int(0), "img" to img("equity${e.int(0)}"), "content" to e.str(3))

    private fun toggle(lists: HashMap<String, MutableList<Int>>, q: Query): String {
        val list = lists.getOrPut(acc(q).account) { mutableListOf() }
        val id = prod(q.i("wareid")).id
        when (q.s("action")) {
            "add" -> if (id !in list) list.add(0, id)
            "del" -> list.remove(id)
            else -> fail("操作有误")
        }
        return "操作成功"
    }

    private fun send(mobile: String, text: String, what: String) {
        sms[mobile] = text
        println("[sms] $mobile: $what $text")
    }

    // ---------------------------------------------------------------- cart and checkout
    private fun lines(a: Acc) = cart.filter { it.account == a.account }
    private fun selected(a: Acc) = lines(a).filter { it.sel }.ifEmpty { fail("请选择商品") }
    private fun goods(lines: List<Line>) = lines.sumOf { prod(it.ware).price * it.qty }
    private fun freight(mode: Int, goods: Int) = if (mode == 0 && goods < (d.freight["free"] ?: 0)) d.freight["fee"] ?: 0 else 0
    private fun check(lines: List<Line>) = lines.forEach {
        val p = prod(it.ware)
        if (p.off == 1) fail("${p.name}已下架")
        if (it.qty > p.stock) fail("${p.name}库存不足")
    }

    private fun routesOfCart() {
        get("shopping_cart.php") { q -> all(lines(acc(q)).sortedByDescending { it.id }.map { product(prod(it.ware), it) }) }
        get("cartqtyall.php") { q -> mapOf("qty" to lines(acc(q)).sumOf { it.qty }, "status" to 0) }
        // shopmark=1 is "buy now": the line gets exactly this quantity and is the only one selected.
        msg("addcart.php") { q ->
            val a = acc(q)
            val p = prod(q.i("wareid"))
            val qty = q.i("qty") ?: 0
            if (p.off == 1) fail("商品已下架")
            if (qty < 1) fail("数量有误")
            val now = q.i("shopmark") == 1
            val line = lines(a).firstOrNull { it.ware == p.id }
            val total = if (now) qty else (line?.qty ?: 0) + qty
            if (total > p.stock) fail("库存不足")
            val l = line ?: Line(++seq, a.account, p.id, 0).also { cart += it }
            l.qty = total
            if (now) lines(a).forEach { it.sel = it === l }
            "操作成功"
        }
        msg("cartqty.php") { q ->
            val l = lines(acc(q)).firstOrNull { it.id == q.i("order_id") } ?: fail("商品不存在")
            val qty = q.i("qty") ?: 0
            if (qty < 1) fail("数量有误")
            if (qty > prod(l.ware).stock) fail("库存不足")
            l.qty = qty; "操作成功"
        }
        msg("cartdel.php") { q ->
            val a = acc(q)
            if (!cart.removeAll { it.account == a.account && it.id in ids(q) }) fail("请选择商品")
            "操作成功"
        }
        msg("cartsel.php") { q ->
            val a = acc(q)
            val ids = ids(q)
            if (lines(a).none { it.id in ids }) fail("请选择商品")
            check(lines(a).filter { it.id in ids })
            lines(a).forEach { it.sel = it.id in ids }
            "操作成功"
        }
        // Pickup sends shipping=2; the tasting room ps=1 with its region in scity*; express the region in city*.
        msg("shippingupdate.php") { q ->
            val a = acc(q)
            selected(a)
            val mode = if (q.i("shipping") == 2) 2 else if (q.i("ps") == 1) 1 else 0
            val p = if (mode == 1) "s" else ""
            if (mode != 2 && q.s("address") == null) fail("请填写收货地址")
            if (mode == 1 && q.i("${p}city3") !in d.tastingCities && q.i("${p}city2") !in d.tastingCities) fail("该地区暂不支持酒窖配送")
            ships[a.account] = Ship(mode, q.i("${p}city"), q.i("${p}city2"), q.i("${p}city3"), q.s("content"), q.s("mobile"), q.s("address"), q.s("postcode"))
            "操作成功"
        }
        // The order summary names its images in the upload folder, which the app prefixes (ServerConfig.uploadUrl).
        get("shipping2.php") { q ->
            val a = acc(q)
            val lines = selected(a)
            val s = ships[a.account] ?: Ship(0, a.city, a.city2, a.city3, null, a.mobile, a.address.ifEmpty { null }, a.postcode)
            mapOf("city" to s.city?.toString(), "cityname" to region(s.city), "city2" to s.city2?.toString(), "cityname2" to region(s.city2),
                "city3" to s.city3?.toString(), "cityname3" to region(s.city3), "ps" to s.mode, "yf" to freight(s.mode, goods(lines)).toString(),
                "shipping" to "${listOf(1, 3, 2)[s.mode]}", "mobile" to s.mobile, "address" to s.address, "postcode" to s.postcode,
                "subject" to lines.joinToString("、") { prod(it.ware).name },
                "pro" to lines.map { val p = prod(it.ware); mapOf("WareID" to p.id, "order_id" to it.id, "img" to "p${p.id}.png", "WareName" to p.name,
                    "price" to p.price, "qty" to it.qty) },
                "ye" to money(a.ye), "payment" to paymentList(), "ztshopid" to d.shops.map { mapOf("ztshopid" to it.int(0), "ztname" to it.str(1)) })
        }
        get("shipping3.php") { q ->
            val a = acc(q)
            val lines = selected(a)
            check(lines)
            val payment = q.i("payment")
            if (payment !in d.payments.map { it.int(0) }) fail("请选择支付方式")
            val s = ships[a.account]
            val mode = if (q.i("ztshopid") != null) 2 else s?.mode ?: 0
            val o = Order(orderno = SimpleDateFormat("yyyyMMddHHmmss").format(Date()) + "%03d".format(++seq % 1000), account = a.account,
                shipping = "${listOf(1, 3, 2)[mode]}", payment = payment!!, lines = lines.map { listOf(it.ware, it.qty, prod(it.ware).price) },
                name = q.s("name"), phone = q.s("phone"), city = q.i("city") ?: s?.city, city2 = q.i("city2") ?: s?.city2,
                city3 = q.i("city3") ?: s?.city3, address = q.s("address") ?: s?.address, postcode = q.s("postcode") ?: s?.postcode,
                indate = now(), yf = freight(mode, goods(lines)), ztdate = q.s("ztdate"), zttime = q.s("zttime"),
                fb = listOf("fbtype", "fbname", "fbcompany", "fbno", "email", "fbmobile").associateWith { q.s(it) })
            if (mode == 2) {
                o.zt = d.shops.firstOrNull { it.int(0) == q.i("ztshopid") }?.int(0) ?: fail("请选择自提门店")
                if (o.ztdate == null || o.zttime == null) fail("请选择自提时间")
                o.ztno = "%06d".format(Random.nextInt(1000000))
            } else if (o.name == null || o.phone == null || o.address == null) fail("请填写收货信息")
            lines.forEach { prod(it.ware).apply { stock -= it.qty; sales += it.qty } }
            cart.removeAll(lines); ships.remove(a.account); orders += o
            mapOf("orderno" to o.orderno, "WareName" to lines.joinToString("、") { prod(it.ware).name }, "scount" to o.total,
                "payment" to "$payment", "msg" to "操作成功")
        }
    }

    private fun address(a: Addr) = mapOf("myaddress_id" to a.id, "sname" to a.sname, "smobile" to a.smobile, "scity" to a.scity,
        "scityname" to region(a.scity), "scity2" to a.scity2, "scityname2" to region(a.scity2), "scity3" to a.scity3,
        "scityname3" to region(a.scity3), "saddress" to a.saddress, "spostcode" to a.spostcode, "mr" to a.mr)

    private fun addressOf(q: Query) = acc(q).let { a -> addresses.firstOrNull { it.account == a.account && it.id == q.i("myaddress_id") } ?: fail("地址不存在") }

    /** One default address per account: setting one clears the others; the first one is the default. */
    private fun keepDefault(a: Addr) {
        val own = addresses.filter { it.account == a.account }
        if (a.mr == 1) own.forEach { if (it !== a) it.mr = 0 } else if (own.none { it.mr == 1 }) own.first().mr = 1
    }

    private fun routesOfAddresses() {
        get("myaddress.php") { q -> val a = acc(q); all(addresses.filter { it.account == a.account }.sortedByDescending { it.mr }.map { address(it) }) }
        msg("myaddress_add.php") { q ->
            val a = acc(q)
            if (q.s("sname") == null || q.s("smobile") == null || q.s("saddress") == null) fail("请填写完整的收货信息")
            if (q.i("scity") == null) fail("请选择所在地区")
            val n = Addr(++seq, a.account, q.s("sname"), q.s("smobile"), q.i("scity"), q.i("scity2"), q.i("scity3"),
                q.s("saddress"), q.s("spostcode") ?: "", q.i("mr") ?: 0)
            addresses += n; keepDefault(n); "新增成功"
        }
        msg("myaddress_edit.php") { q ->
            val n = addressOf(q)
            q.s("sname")?.let { n.sname = it }; q.s("smobile")?.let { n.smobile = it }; q.i("scity")?.let { n.scity = it }
            q.i("scity2")?.let { n.scity2 = it }; q.i("scity3")?.let { n.scity3 = it }; q.s("saddress")?.let { n.saddress = it }
            q.s("spostcode")?.let { n.spostcode = it }; q.i("mr")?.let { n.mr = it }
            keepDefault(n); "更新成功"
        }
        msg("myaddress_del.php") { q ->
            val n = addressOf(q)
            addresses.remove(n)
            addresses.firstOrNull { it.account == n.account }?.let { if (n.mr == 1) it.mr = 1 }
            "删除成功"
        }
    }

    private fun paymentList() = d.payments.map { mapOf("payment" to it.str(1), "payment_id" to it.int(0)) }

    // ---------------------------------------------------------------- orders and payment
    private val statusText = listOf("", "待付款", "待发货", "待收货", "已完成", "已取消")

    /** The account's orders that match, newest first. */
    private fun orders(a: Acc, match: (Order) -> Boolean) = orders.filter { it.account == a.account && match(it) }.sortedByDescending { it.indate }

    private fun order(q: Query, number: String? = q.s("orderno")) = orders.firstOrNull { it.orderno == number && it.account == acc(q).account } ?: fail("订单不存在")

    private fun item(l: List<Int>) = prod(l[0]).let {
        mapOf("WareName" to it.name, "rle" to it.rle, "qty" to l[1], "price" to l[2], "count" to l[1] * l[2], "img" to img("p${it.id}"), "wares_status" to it.off)
    }

    private fun summary(o: Order) = mapOf("orderno" to o.orderno, "indate" to o.indate, "acount" to o.total, "status" to o.status,
        "shipping" to o.shipping, "prolist" to o.lines.map { item(it) - "rle" })

    private fun detail(o: Order, a: Acc): Map<String, Any?> {
        val shop = d.shops.firstOrNull { it.int(0) == o.zt }
        return mapOf("payment" to "${o.payment}", "status" to statusText[o.status], "shipping" to o.shipping, "yf" to "${o.yf}",
            "wuliu" to o.wuliu, "wuliuno" to o.wuliuno, "ztdate" to o.ztdate, "zttime" to o.zttime, "ShopName" to shop?.str(1),
            "tel" to shop?.str(3), "ShopAddress" to shop?.str(2), "name" to o.name, "mobile" to o.phone,
            "address" to region(o.city, o.city2, o.city3) + (o.address ?: ""), "postcode" to o.postcode, "scount" to o.total,
            "indate" to o.indate, "ye" to money(a.ye), "fbtype" to o.fb["fbtype"], "fbname" to o.fb["fbname"], "fbcompany" to o.fb["fbcompany"],
            "fbno" to o.fb["fbno"], "fbmobile" to o.fb["fbmobile"], "fbemail" to o.fb["email"], "paymentlist" to paymentList(),
            "ztno" to o.ztno, "list" to o.lines.map { item(it) })
    }

    /** What the payment SDKs are given for an unpaid order or recharge: (number, amount, subject). */
    private fun payable(number: String?): Triple<String, String, String> {
        orders.firstOrNull { it.orderno == number }?.let {
            if (it.status != 1) fail("订单状态不能支付")
            return Triple(it.orderno, "${it.total}.00", it.lines.joinToString("、") { l -> prod(l[0]).name })
        }
        val r = recharges.firstOrNull { "${it.id}" == number } ?: fail("订单不存在")
        if (r.status != "未付款") fail("订单状态不能支付")
        return Triple("${r.id}", "${r.cash}.00", "账户充值")
    }

    private fun routesOfOrders() {
        get("myorder_list.php") { q ->
            val a = acc(q)
            val s = q.i("status") ?: 0
            page(orders(a) { if (s == 0) it.shipping == "2" else it.status == s }.map { summary(it) }, q)
        }
        get("fdmyorder_list.php") { q -> page(orders(acc(q)) { it.shipping == "2" }.map { summary(it) }, q) }
        get("myorder_view.php") { q -> detail(order(q), acc(q)) }
        get("fdmyorder_view.php") { q -> detail(order(q), acc(q)) }
        get("orderstatusall.php") { q -> val a = acc(q); all((1..5).map { s -> mapOf("qty" to orders(a) { it.status == s }.size, "status" to s) }) }
        // The app sends 5 to cancel an unpaid order (stock goes back) and 4 to confirm receipt of one in transit.
        msg("orderupdatestatus.php") { q ->
            val o = order(q)
            when (q.i("status")) {
                5 -> { if (o.status != 1) fail("该订单不能取消"); o.lines.forEach { prod(it[0]).apply { stock += it[1]; sales -= it[1] } } }
                4 -> if (o.status != 3) fail("该订单不能确认收货")
                else -> fail("操作有误")
            }
            o.status = q.i("status")!!; "操作成功"
        }
        msg("yepay.php") { q ->
            val a = acc(q)
            val o = order(q)
            if (o.status != 1) fail("订单状态不能支付")
            if (a.ye < o.total) fail("余额不足")
            a.ye -= o.total; o.status = 2; o.payment = 5
            records += Record(a.account, 0, 0.0, o.total.toDouble(), "订单支付", o.orderno)
            accounts[a.tj]?.let { it.fh += o.total * d.referralRate }
            "支付成功"
        }
        // Alipay: the signed order string the app hands to PayTask.payV2 (RSA2 with this server's own key).
        get("apppay/RSASign.php") { q ->
            val (number, amount, subject) = payable(q.s("out_trade_no"))
            val content = "app_id=${d.alipayAppId}&biz_content={\"out_trade_no\":\"$number\",\"total_amount\":\"$amount\",\"subject\":\"$subject\"," +
                "\"product_code\":\"QUICK_MSECURITY_PAY\"}&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp=${now()}&version=1.0"
            val sign = Signature.getInstance("SHA256withRSA").run { initSign(rsa.private); update(content.toByteArray()); sign() }
            content + "&sign=" + java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(sign), "UTF-8")
        }
        // WeChat Pay: the PayReq fields, signed with MD5 over the sorted fields and this server's key.
        get("wxpay/wxpay.php") { q ->
            val (number, amount, _) = payable(q.s("payout_trade_no"))
            // Here the prepayid is made locally: "wx" followed by the first 28 hex digits of the
            // MD5 of "number:amount". In WeChat Pay, a prepay id is issued by WeChat's unified
            // order API and is not made by the merchant's server.
            val p = sortedMapOf("appid" to d.wechatAppId, "partnerid" to d.wechatPartnerId, "package" to "Sign=WXPay",
                "prepayid" to "wx" + hex(md5("$number:$amount")).take(28), "noncestr" to hex(Random.nextBytes(16)), "timestamp" to "${System.currentTimeMillis() / 1000}")
            p + ("sign" to hex(md5(p.entries.joinToString("&") + "&key=$wechatKey")).uppercase())
        }
    }

    // ---------------------------------------------------------------- wallet
    private fun routesOfWallet() {
        get("ye.php") { q ->
            val a = acc(q)
            mapOf("ye" to money(a.ye), "hl" to money(a.hl), "cz" to money(recharges.filter { it.account == a.account && it.status != "未付款" }.sumOf { it.cash }.toDouble()),
                "zf" to money(paid(a)), "ktx" to money(a.ye))
        }
        get("history_list.php") { q ->
            val a = acc(q)
            val type = if (q.i("h_type") == 1) 1 else 0
            page(records.filter { it.account == a.account && it.type == type }.reversed()
                .map { mapOf("edate" to it.date, "h_credit" to money(it.credit), "h_debit" to money(it.debit), "h_memo" to it.memo, "orderno" to it.orderno) }, q)
        }
        // A recharge order stays unpaid: only the payment provider could mark it paid.
        get("cash_edit.php") { q ->
            val a = acc(q)
            val cash = q.s("cash")?.toDoubleOrNull()?.takeIf { it >= 1 && it % 1 == 0.0 }?.toInt() ?: fail("请输入正确的充值金额")
            val payment = q.i("payment")?.takeIf { it == 2 || it == 3 } ?: fail("请选择支付方式")
            val r = Recharge(++seq, a.account, cash, payment, now()).also { recharges += it }
            recharge(r) + ("msg" to "操作成功")
        }
        get("cash_list.php") { q -> val a = acc(q); page(recharges.filter { it.account == a.account }.reversed().map { recharge(it) }, q) }
        msg("cashout_edit.php") { q ->
            val a = acc(q)
            val amount = q.s("c_amount")?.toIntOrNull() ?: fail("请输入正确的提现金额")
            if (q.s("c_name") == null || q.s("c_bank_name") == null || q.s("c_bank_account") == null) fail("请填写完整的收款信息")
            if (amount < 100) fail("提现金额不能少于100元")
            if (amount > a.ye) fail("可提现余额不足")
            a.ye -= amount
            records += Record(a.account, 0, 0.0, amount.toDouble(), "提现", null)
            cashouts += mapOf("c_acc" to a.account, "c_code" to q.s("c_code"), "c_name" to q.s("c_name"), "c_bank_name1" to q.s("c_bank_name1"),
                "c_bank_name" to q.s("c_bank_name"), "c_bank_account" to q.s("c_bank_account"), "c_amount" to amount, "c_date" to now(),
                "status" to "待处理", "c_key" to ++seq)
            "操作成功"
        }
        get("cashout_list.php") { q -> val a = acc(q); page(cashouts.filter { it["c_acc"] == a.account }.reversed(), q) }
    }

    private fun recharge(r: Recharge) = mapOf("cash_id" to r.id, "subject" to "账户充值", "total" to "${r.cash}.00", "payment" to "${r.payment}",
        "cash" to r.cash, "indate" to r.date, "status" to r.status)

    companion object {
        fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
        fun md5(s: String): ByteArray = MessageDigest.getInstance("MD5").digest(s.toByteArray())
        fun hex(b: ByteArray) = b.joinToString("") { "%02x".format(it) }
    }
}
