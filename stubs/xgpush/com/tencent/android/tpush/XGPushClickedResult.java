/*
 * Stand-in for Tencent XG push's XGPushClickedResult (com.tencent.android.tpush), which no registry
 * serves: a notification that was opened or cleared.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushClickedResult {

    public static final int NOTIFACTION_CLICKED_TYPE = 0;
    public static final int NOTIFACTION_DELETED_TYPE = 2;

    /**
     * The real class has getMsgId, getTitle and getContent. This stub keeps no title or content,
     * and its msgId shows only in toString.
     */
    private final long msgId;
    private final String customContent;
    private final int actionType;
    private final int notificationActionType;

    XGPushClickedResult(Intent intent) {
        msgId = intent.getLongExtra(XGPushBaseReceiver.MSG_ID, 0);
        customContent = intent.getStringExtra(XGPushBaseReceiver.CUSTOM_CONTENT);
        actionType = intent.getIntExtra(XGPushBaseReceiver.ACTION_TYPE, NOTIFACTION_CLICKED_TYPE);
        notificationActionType = intent.getIntExtra(XGPushBaseReceiver.NOTIFICATION_ACTION_TYPE, 0);
    }

    public String getCustomContent() {
        return customContent;
    }

    public int getActionType() {
        return actionType;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult[msgId=" + msgId + ", actionType=" + actionType + ", customContent=" + customContent + "]";
    }
}
