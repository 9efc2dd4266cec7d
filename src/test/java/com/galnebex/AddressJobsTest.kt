/*
 * Exercises the address book under Robolectric through the Shopper helpers. Each test starts from
 * a fresh backend store with the seed account logged in, works the screens and then checks what
 * myaddress.php lists on the server. The seed store holds one address, 建国路1号 in 北京市北京市朝阳区, which
 * the tests find, edit, delete or keep as the default to compare against. closeAll runs after each
 * test.
 */
package com.galnebex

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.galnebex.AppRun.shows
import com.galnebex.Shopper.closeAll
import com.galnebex.Shopper.delivery
import com.galnebex.Shopper.dialog
import com.galnebex.Shopper.listed
import com.galnebex.Shopper.next
import com.galnebex.Shopper.open
import com.galnebex.Shopper.pickRegion
import com.galnebex.Shopper.row
import com.galnebex.Shopper.rowOf
import com.galnebex.Shopper.started
import com.galnebex.Shopper.store
import com.galnebex.Shopper.tap
import com.galnebex.Shopper.tapInDialog
import com.galnebex.Shopper.toastOf
import com.galnebex.Shopper.type
import com.galnebex.Shopper.waitFor
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** C9: the address book (list, pick for delivery, default, edit, delete, add with the region dialog). */
@RunWith(RobolectricTestRunner::class)
class AddressJobsTest {
    /**
     * A fresh store every time means the book starts with exactly one address, and the size-1
     * assertions below depend on that.
     */
    @Before
    fun fresh() {
        AppRun.backend()
        AppRun.login()
    }

    @After
    fun close() = closeAll()

    /**
     * Reads the list from the server rather than the screen, so saved state is checked apart from
     * whether the list has refreshed.
     */
    private fun addresses() = listed("myaddress.php")

    private fun entry(screen: Activity, text: String) = rowOf(screen, R.id.recyclerview_address, text)

    @Test
    fun addressBookAddsAnAddressInAPickedRegionAndMakesItTheDefault() {
        val book = open(AddressActivity::class.java)
        // Waiting for the seed row first makes sure the list has loaded before the menu adds a
        // second address.
        entry(book, "建国路1号")
        shadowOf(book).clickMenuItem(R.id.action_add_address)
        val form = next(book, AddAddressActivity::class.java)
        type(form, R.id.et_include_delivery_name to "李雷", R.id.et_include_delivery_address to "体育西路1号",
                R.id.et_include_delivery_phone to "13900000001")
        tap(form, R.id.tv_include_delivery_region)
        // The region dialog is walked from province to city to district. The form then shows the
        // three names joined without separators.
        pickRegion("广东省", "广州市", "天河区")
        assertEquals("广东省广州市天河区", form.findViewById<TextView>(R.id.tv_include_delivery_region).text.toString())
        assertEquals("新增成功", toastOf { tap(form, R.id.btn_add_address_save) })
        val added = entry(book, "体育西路1号")
        assertEquals("${book.getString(R.string.receive_name)}:李雷\n${book.getString(R.string.phone)}:13900000001\n" +
                "${book.getString(R.string.receive_address)}:广东省广州市天河区体育西路1号",
                added.findViewById<TextView>(R.id.tv_item_address).text.toString())
        // Ticking the box saves at once. The server then lists the new address first with mr 1,
        // and the seed address with mr 0.
        assertEquals("更新成功", toastOf { added.findViewById<View>(R.id.cb_item_address_set_default).performClick() })
        waitFor { entry(book, "体育西路1号").findViewById<TextView>(R.id.tv_item_address_set_default).text == "默认地址" }
        assertEquals(listOf("体育西路1号", "建国路1号"), addresses().map { it["saddress"] })
        assertEquals(listOf(1, 0), addresses().map { it["mr"] })
    }

    @Test
    fun addressBookEditsAndDeletesAnAddress() {
        val book = open(AddressActivity::class.java)
        entry(book, "建国路1号").findViewById<View>(R.id.tv_item_address_edit).performClick()
        val form = next(book, AddAddressActivity::class.java)
        // Editing opens the form already filled from the entry, including the region text.
        assertEquals("北京市北京市朝阳区", form.findViewById<TextView>(R.id.tv_include_delivery_region).text.toString())
        type(form, R.id.et_include_delivery_address to "建国路2号")
        assertEquals("更新成功", toastOf { tap(form, R.id.btn_add_address_save) })
        entry(book, "建国路2号").findViewById<View>(R.id.tv_item_address_delete).performClick()
        // Deleting asks for confirmation in the alert dialog; afterwards the server list is empty.
        assertEquals("删除成功", toastOf { tapInDialog(R.id.tv_dialog_alert_hint_sure) })
        waitFor { !shows(book, "建国路2号") }
        assertEquals(listOf<Any>(), addresses())
    }

    @Test
    fun anAddressPickedInTheBookIsTheOneDeliveredTo() {
        // Stores a second address directly with the region codes 3, 301 and 30101, which the
        // delivery screen shows as 广东省广州市天河区. mr 0 keeps the seed address as the default, so
        // delivery starts on 建国路1号.
        store("myaddress_add.php", "sname" to "李雷", "smobile" to "13900000001", "scity" to 3, "scity2" to 301,
                "scity3" to 30101, "saddress" to "体育西路1号", "mr" to 0)
        val delivery = delivery(2, 1)
        val line = delivery.findViewById<TextView>(R.id.tv_delivery_default_address)
        waitFor { line.text.contains("建国路1号") }
        line.performClick()
        val request = started(delivery, AddressActivity::class.java)
        val book = open(AddressActivity::class.java, request)
        // Opened from the delivery screen, the book marks the current address with ✓, and a row
        // tap returns the picked address as a RESULT_OK intent.
        waitFor { entry(book, "建国路1号").findViewById<TextView>(R.id.tv_item_address_choice).text == "✓" }
        entry(book, "体育西路1号").performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(book).resultCode)
        shadowOf(delivery).receiveResult(request, Activity.RESULT_OK, shadowOf(book).resultIntent)
        assertEquals("(${delivery.getString(R.string.address)})广东省广州市天河区体育西路1号", line.text.toString())
        tap(delivery, R.id.btn_delivery_next)
        started(delivery, ConfirmOrderActivity::class.java)
        // After the next step, shipping2.php holds the picked street, not the default one.
        assertEquals("体育西路1号", store("shipping2.php")["address"])
    }

    @Test
    fun anAddressNeedsItsFieldsAndARegion() {
        val form = open(AddAddressActivity::class.java)
        tap(form, R.id.btn_add_address_save)
        assertEquals(form.getString(R.string.enter_receiver_name), form.findViewById<EditText>(R.id.et_include_delivery_name).error)
        type(form, R.id.et_include_delivery_name to "李雷", R.id.et_include_delivery_address to "体育西路1号",
                R.id.et_include_delivery_phone to "13900000001")
        // An empty name is reported on the field. With every field typed but no region, only a
        // toast appears: nothing is saved, and the form stays open.
        assertEquals(form.getString(R.string.enter_receiver_region), toastOf { tap(form, R.id.btn_add_address_save) })
        assertEquals(1, addresses().size)
        assertFalse(form.isFinishing)
    }

    @Test
    fun aProvincePickedAgainDropsTheCityAndDistrictPickedUnderTheFormerOne() {
        val form = open(AddAddressActivity::class.java)
        type(form, R.id.et_include_delivery_name to "李雷", R.id.et_include_delivery_address to "体育西路1号",
                R.id.et_include_delivery_phone to "13900000001")
        tap(form, R.id.tv_include_delivery_region)
        val list = dialog(R.id.recyclerview_nav_search).findViewById<RecyclerView>(R.id.recyclerview_nav_search)
        // Picks a full region, goes back to a higher level and finds 深圳市, then goes back again to
        // the province level.
        listOf("广东省", "广州市", "天河区").forEach { row(list, it).performClick() }
        tapInDialog(R.id.iv_nav_search_back)
        row(list, "深圳市")
        tapInDialog(R.id.iv_nav_search_back)
        // Picking 上海市 as the new province must drop 广州市 and 天河区. Once the list has narrowed to one
        // entry, back closes the dialog, and saving still asks for a region.
        row(list, "上海市").performClick()
        waitFor { list.adapter!!.itemCount == 1 }
        dialog(R.id.recyclerview_nav_search).onBackPressed()
        assertEquals(form.getString(R.string.enter_receiver_region), toastOf { tap(form, R.id.btn_add_address_save) })
        assertEquals(1, addresses().size)
    }
}
