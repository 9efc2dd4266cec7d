/*
 * Shows a notice menu of four entries. Each one opens PostListActivity with its own fixed Int
 * "typeId" and the same slide-left transition, so the entries differ only in that number.
 */
package com.galnebex

import android.os.Bundle

import com.galnebex.base.BaseActivity

import kotlinx.android.synthetic.main.activity_post.*

import org.jetbrains.anko.startActivity

class PostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_post)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.notice)

        tv_post_media.setOnClickListener {
            // The typeId is the only extra passed, so PostListActivity tells the lists apart by it
            // alone.
            startActivity<PostListActivity>("typeId" to 1)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        tv_post_excellence.setOnClickListener {
            startActivity<PostListActivity>("typeId" to 17)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        tv_post_cooperation.setOnClickListener {
            startActivity<PostListActivity>("typeId" to 31)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }

        tv_post_union.setOnClickListener {
            startActivity<PostListActivity>("typeId" to 32)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
    }

}
