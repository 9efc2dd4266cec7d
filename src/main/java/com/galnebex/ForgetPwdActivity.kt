/*
 * Shows the forgot-password screen: onCreate adds its layout, and initViews only sets the toolbar
 * title.
 */
package com.galnebex

import android.os.Bundle
import com.galnebex.base.BaseActivity

class ForgetPwdActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_forget_pwd)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.forget_password)
    }
}
