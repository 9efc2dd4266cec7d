/*
 * Checks a product by its identifier, which the user types or fills from a barcode scan.
 * VerifyProductPresenter looks it up, and the result comes back through the VerifyProductCallback
 * methods. A result with a null ycm counts as a failure and is toasted. Any other result opens
 * VerifyCorrectActivity with the whole VerifyProduct as the "productInfo" extra.
 */
package com.galnebex

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.galnebex.base.BaseActivity
import com.galnebex.bean.VerifyProduct
import com.galnebex.callback.VerifyProductView
import com.galnebex.controls.CustomEmptyView
import com.galnebex.date.DateUtils
import com.galnebex.presenter.VerifyProductPresenter
import kotlinx.android.synthetic.main.activity_verify.*
import org.jetbrains.anko.startActivity

class VerifyActivity: BaseActivity(), VerifyProductView.VerifyProductCallback {
    /**
     * Both lazy values are built on first use, so the presenter and the progress holder exist only
     * once a click or callback needs them.
     */
    private val presenter by lazy {
        VerifyProductPresenter(this@VerifyActivity)
    }
    private val emptyview by lazy {
        CustomEmptyView(this@VerifyActivity)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_verify)
    }

    override fun initViews() {
        toolbar.setTitle(getString(R.string.certification_of_goods))

        DateUtils.setHintWithSize(et_verify_input, getString(R.string.enter_id_number), 12)
        btn_verify.setOnClickListener {
            // isNotBlank rejects input made only of spaces, but a valid entry is sent untrimmed.
            if (et_verify_input.text.isNotBlank()) {
                presenter.verifyProduct(et_verify_input.text.toString())
            } else {
                et_verify_input.error = getString(R.string.no_empty)
            }
        }
    }

    override fun showVerifyResult(t: VerifyProduct) {
        if (t.ycm == null) {
            Toast.makeText(this, R.string.verify_fail, Toast.LENGTH_SHORT).show()
        } else {
            startActivity<VerifyCorrectActivity>("productInfo" to t)
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out)
        }
    }

    override fun showLoading() {
        emptyview.showSmallProgress()
    }

    override fun hideLoading() {
        emptyview.hideSmallProgress()
    }

    /**
     * Hides the progress itself before showing the failure toast.
     */
    override fun onVerifyFailed() {
        emptyview.hideSmallProgress()
        Toast.makeText(this, R.string.verify_fail, Toast.LENGTH_SHORT).show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.verify, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_scanner) {
            // Clears any earlier identifier first, so a failed or cancelled scan leaves the field
            // empty rather than holding a stale value.
            et_verify_input.setText(null)
            startActivityForResult(Intent(this@VerifyActivity, ScannerActivity::class.java), 101)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // resultCode is not checked, and a missing intent or extras bundle is ignored without any
        // message.
        if (requestCode == 101 && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val type = bundle.getInt(CodeUtils.RESULT_TYPE)
                if (type == CodeUtils.RESULT_SUCCESS) {
                    val scanned = bundle.getString(CodeUtils.RESULT_STRING)
                    // Only codes holding the fixed product-check address are accepted. The
                    // identifier is the text between the first and second "=", so a scan ending in
                    // "?id=AB12" fills the field with "AB12".
                    if (scanned!!.contains("http://product-check.example/yc.php")) {
                        et_verify_input.setText(scanned.split("=")[1])
                    } else {
                        Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, R.string.fail, Toast.LENGTH_SHORT).show()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
