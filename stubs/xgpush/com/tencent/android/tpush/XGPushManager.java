/*
 * Stand-in for Tencent XG push's XGPushManager (com.tencent.android.tpush), which no registry
 * serves. There is no push service here: registration reports a device token made on this
 * machine (kept for the install), and a notification click is read from the extras of the
 * intent that started the activity (the keys XGPushBaseReceiver lists).
 */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushManager {

    public static void registerPush(Context context, XGIOperateCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("token", token).apply();
        }
        callback.onSuccess(token, 0);
    }

    /** The notification click that started this activity, or null when none did. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(XGPushBaseReceiver.MSG_ID)) {
            return null;
        }
        return new XGPushClickedResult(intent);
    }
}
