/*
 * Stand-in for Tencent XG push's XGPushConfig (com.tencent.android.tpush), which no registry
 * serves. Debug mode logs what the stand-in's receiver delivers; there are no other vendors' push
 * channels here to enable.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean debug;

    public static void enableDebug(Context context, boolean debug) {
        XGPushConfig.debug = debug;
    }

    public static void enableOtherPush(Context context, boolean enable) {
    }
}
