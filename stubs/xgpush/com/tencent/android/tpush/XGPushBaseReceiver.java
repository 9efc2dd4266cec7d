/*
 * Stand-in for Tencent XG push's XGPushBaseReceiver (com.tencent.android.tpush), which no registry
 * serves: hands each push broadcast it is sent to the matching callback.
 *
 * Action com.tencent.android.tpush.action.PUSH_MESSAGE is a message: extras "title", "content",
 * "custom_content". Action com.tencent.android.tpush.action.FEEDBACK carries "feedback" (one of
 * register, unregister, set_tag, delete_tag, show, click), "error_code" (0 = SUCCESS) and as fits
 * "token", "tag", "msg_id" (long), "title", "content", "custom_content", "action_type",
 * "notification_action_type" (ints) and "activity".
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    public static final int SUCCESS = 0;

    static final String PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final String MSG_ID = "msg_id";
    static final String TITLE = "title";
    static final String CONTENT = "content";
    static final String CUSTOM_CONTENT = "custom_content";
    static final String ACTION_TYPE = "action_type";
    static final String NOTIFICATION_ACTION_TYPE = "notification_action_type";
    static final String ACTIVITY = "activity";

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    /**
     * In this stub, callbacks come only from broadcasts carrying these two actions and the extras
     * named above, not from a push service. A feedback broadcast without error_code counts as
     * SUCCESS.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (XGPushConfig.debug) {
            Log.d("XGPush", "delivering " + intent + " " + intent.getExtras());
        }
        if (PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent));
            return;
        }
        if (!FEEDBACK.equals(intent.getAction())) {
            return;
        }
        int errorCode = intent.getIntExtra("error_code", SUCCESS);
        // String.valueOf turns a missing feedback extra into "null", which matches no case and is
        // dropped instead of failing the switch.
        String feedback = String.valueOf(intent.getStringExtra("feedback"));
        switch (feedback) {
            case "register":
                onRegisterResult(context, errorCode, new XGPushRegisterResult(intent.getStringExtra("token")));
                break;
            case "unregister":
                onUnregisterResult(context, errorCode);
                break;
            case "set_tag":
                onSetTagResult(context, errorCode, intent.getStringExtra("tag"));
                break;
            case "delete_tag":
                onDeleteTagResult(context, errorCode, intent.getStringExtra("tag"));
                break;
            case "show":
                onNotifactionShowedResult(context, new XGPushShowedResult(intent));
                break;
            case "click":
                onNotifactionClickedResult(context, new XGPushClickedResult(intent));
                break;
            default:
                break;
        }
    }
}
