package com.galnebex

import com.galnebex.AppRun.save
import com.galnebex.AppRun.shows
import com.galnebex.AppRun.until
import com.galnebex.server.Query
import com.galnebex.server.ShopServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app's start, with Robolectric as its Android host: the backend replacement on a free port of this
 * machine, the launcher activity run until it opens MainActivity, whose Home shows the backend's products;
 * then its Category, Cart and Personal tabs (the last two ask for login until one logs in).
 * Each screen it reaches is saved in target/screens/. Run alone: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun startsAtSplashAndShowsTheBackendsProductsOnHome() {
        Screens.fresh()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        save(splash, "1-splash")
        val intent = until { shadowOf(splash).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val bestSellers = ShopServer.shop!!.answer("index4.php", Query(mapOf())) as Map<*, *>
        val product = ((bestSellers["list"] as List<*>).first() as Map<*, *>)["WareName"] as String
        until { shows(main, product).takeIf { it } }
        save(main, "2-main-home")
        Screens.tap(main.tablayout, 1)
        until { shows(main, "啤酒").takeIf { it } }
        save(main, "3-main-category")
        // Logged out, the cart asks for login; logged in, the cart and the personal centre show.
        Screens.tap(main.tablayout, 2)
        save(Screens.open(LoginActivity::class.java, Screens.started(LoginActivity::class.java)), "4-cart-asks-login")
        val again = Screens.open(MainActivity::class.java, Screens.login("13800000001"))
        ShopServer.shop!!.answer("addcart.php", Query(mapOf("account" to "13800000001", "wareid" to "2", "qty" to "2")))
        Screens.tap(again.tablayout, 2)
        until { shows(again, "蓝湖梅洛2018").takeIf { it } }
        save(again, "5-main-cart")
        Screens.tap(again.tablayout, 3)
        until { shows(again, "老张").takeIf { it } }
        save(again, "6-main-personal")
        Screens.closeAll()
    }
}
