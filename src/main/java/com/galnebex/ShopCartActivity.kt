/*
 * Hosts the shopping-cart fragment under a toolbar titled from resources, and turns its edit menu
 * item into a toggle. Each tap flips editMode, posts a BaseEvent over EventBus (100 with 0 on
 * entering edit mode, 100 with 1 on leaving), and invalidates the menu so onPrepareOptionsMenu
 * relabels the item. finish posts the leaving event too, so subscribers are not left in edit mode
 * when the screen closes.
 */
package com.galnebex

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.view.Menu
import android.view.MenuItem
import com.galnebex.base.BaseActivity
import com.galnebex.base.BaseEvent
import com.galnebex.module.EventBus

class ShopCartActivity : BaseActivity() {

    lateinit var fragmentManager: FragmentManager
    lateinit var fragmentTransaction: FragmentTransaction
    lateinit var shopcartFragment: ShopCartFragment

    /**
     * 编辑/关闭模式
     */
    private var editMode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_shop_cart)
    }

    override fun initViews() {

        toolbar.title = getString(R.string.shopcart)

        fragmentManager = supportFragmentManager
        // Looks up the fragment declared in the activity layout; the cast throws if no
        // ShopCartFragment sits under that id.
        shopcartFragment = fragmentManager.findFragmentById(R.id.fragment_shopcart) as ShopCartFragment

        // Hiding and then showing the same fragment in one transaction leaves it visible once
        // committed.
        fragmentTransaction = fragmentManager.beginTransaction().hide(shopcartFragment)
        fragmentTransaction.show(shopcartFragment).commit()

    }

    /**
     * 生成可添加项目到 actionbar 中的菜单项目
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.shopcart, menu)
        return true
    }

    /****
     *
     *  对选中的菜单项目响应
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        if (id == R.id.action_edit) {
            editMode = !editMode
            if (editMode) {
                // 发送编辑模式广播
                EventBus.post(BaseEvent(100, 0))
            } else {
                // 发送关闭模式广播
                EventBus.post(BaseEvent(100, 1))
            }

            // Makes onPrepareOptionsMenu run again, which sets the item title from the new
            // editMode value.
            invalidateOptionsMenu(); // 此处效果等同于 onPrepareOptionsMenu(Menu menu)
        }


        return super.onOptionsItemSelected(item)
    }

    /**
     * 调用 invalidateOptionsMenu() 更新菜单
     */

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {

        val item = menu?.findItem(R.id.action_edit)
        if (editMode) {
            item?.title = getString(R.string.finish)
        } else {
            item?.title = getString(R.string.edit)
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun finish() {
        // 发送关闭模式广播
        EventBus.post(BaseEvent(100, 1))
        // The leaving event goes out on every finish, not only after the menu toggle, and before
        // super.finish.
        super.finish()
    }

}
