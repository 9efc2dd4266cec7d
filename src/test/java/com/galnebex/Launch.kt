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
 * machine, the launcher activity run until it opens MainActivity, whose Home shows the backend's products.
 * Each screen it reaches is saved in target/screens/. Run alone: mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {

    @Test
    fun startsAtSplashAndShowsTheBackendsProductsOnHome() {
        AppRun.backend()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        save(splash, "1-splash")
        val intent = until { shadowOf(splash).nextStartedActivity }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        val bestSellers = ShopServer.shop!!.answer("index4.php", Query(mapOf())) as Map<*, *>
        val product = ((bestSellers["list"] as List<*>).first() as Map<*, *>)["WareName"] as String
        until { shows(main, product).takeIf { it } }
        save(main, "2-main-home")
    }
}
