/*
 * Shows the details of a product that passed verification, taken from the VerifyProduct that
 * VerifyActivity puts in the "productInfo" extra; every view is filled once in initViews.
 */
package com.galnebex

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.galnebex.base.BaseActivity
import com.galnebex.bean.VerifyProduct

class VerifyCorrectActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_verify_correct)
    }

    /**
     * Each text row is a label string, a colon and the value. winetype has its "&nbsp;" entities
     * removed, so "Red&nbsp;Dry" shows as "RedDry".
     */
    override fun initViews() {
        toolbar.setTitle(getString(R.string.certification_of_goods))

        // The cast throws if the extra is absent, so this screen must be started with that key.
        val productInfo = intent.getSerializableExtra("productInfo") as VerifyProduct

        // The fallback image shows while loading and when loading fails; the picture fades in over
        // 1000 ms and is kept in both the memory and disk caches.
        Glide.with(this)
                .load(productInfo.img)
                .placeholder(R.drawable.ic_no_image_vertical)
                .error(R.drawable.ic_no_image_vertical)
                .crossFade(1000)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById(R.id.iv_verify_correct_pic) as ImageView)

        (findViewById(R.id.tv_verify_correct_name) as TextView).text = productInfo.wareName
        (findViewById(R.id.tv_verify_correct_year) as TextView).text = getString(R.string.years) + ":" + productInfo.nfen
        (findViewById(R.id.tv_verify_correct_capacity) as TextView).text = getString(R.string.capacity) + ":" + productInfo.rle
        (findViewById(R.id.tv_verify_correct_variety) as TextView).text = getString(R.string.variety) + ":" + productInfo.winetype?.replace("&nbsp;","")
        (findViewById(R.id.tv_verify_correct_place) as TextView).text = getString(R.string.place) + ":" + productInfo.place
        (findViewById(R.id.tv_verify_correct_number_title) as TextView).text = getString(R.string.id_number) + ":"
        (findViewById(R.id.tv_verify_correct_number) as TextView).text = productInfo.yc
        (findViewById(R.id.tv_verify_correct_code_title) as TextView).text = getString(R.string.safe_code) + ":"
        (findViewById(R.id.tv_verify_correct_code) as TextView).text = productInfo.ycm
    }

}
