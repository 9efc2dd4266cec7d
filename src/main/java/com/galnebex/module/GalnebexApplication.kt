/*
 * On process start, creates the temp directory off the main thread, then sets up ZXing display
 * settings and the push service with debug and other-vendor push enabled.
 */
package com.galnebex.module

import android.app.Application
import com.tencent.android.tpush.XGPushConfig
import com.uuzuche.lib_zxing.activity.ZXingLibrary
import com.galnebex.date.FileUtil
import org.jetbrains.anko.doAsync

class GalnebexApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        doAsync {
            FileUtil.createDirectory(AppState.tempDirectory)
        }
        ZXingLibrary.initDisplayOpinion(this)
        XGPushConfig.enableDebug(this, true)
        XGPushConfig.enableOtherPush(this, true)
    }
}
