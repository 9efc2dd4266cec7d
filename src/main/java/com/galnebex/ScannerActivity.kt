/*
 * Shows a QR scanning screen by placing the library's CaptureFragment, with a custom layout,
 * inside this activity's container. The analyze callback packs the outcome into a result Intent
 * and closes the activity. The caller must read CodeUtils.RESULT_TYPE to tell success from
 * failure, because both paths return RESULT_OK.
 */
package com.galnebex

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import com.galnebex.base.BaseActivity

class ScannerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.activity_scanner)
    }

    override fun initViews() {
        toolbar.title = getString(R.string.certification_of_goods)
        var captureFragment =  CaptureFragment()
        CodeUtils.setFragmentArgs(captureFragment, R.layout.layout_qrcode)
        /**
         * 二维码解析回调函数
         */
        captureFragment.setAnalyzeCallback(scanListener)

        // replace swaps out any fragment already in the container, so only one capture view is
        // active.
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment).commit()

    }

    var scanListener = object : CodeUtils.AnalyzeCallback {
        // A failed scan still returns RESULT_OK, with RESULT_FAILED and an empty result string.
        override fun onAnalyzeFailed() {
            var bundle =  Bundle()
            var resultIntent =  Intent()
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED)
            bundle.putString(CodeUtils.RESULT_STRING, "")
            resultIntent.putExtras(bundle)
            setResult(RESULT_OK, resultIntent)
            finish()
        }

        // The bitmap is ignored and only the decoded text is returned.
        override fun onAnalyzeSuccess(mBitmap: Bitmap, result: String) {
            var resultIntent =  Intent()
            var bundle =  Bundle()
            bundle.putInt(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_SUCCESS)
            bundle.putString(CodeUtils.RESULT_STRING, result)
            resultIntent.putExtras(bundle)

            setResult(RESULT_OK, resultIntent)
            finish()
        }

    }


}
