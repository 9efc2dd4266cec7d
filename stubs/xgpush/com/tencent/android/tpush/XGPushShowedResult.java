/*
 * Stand-in for Tencent XG push's XGPushShowedResult (com.tencent.android.tpush), which no registry
 * serves: a notification that was shown.
 */
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * The real class also offers getCustomContent, which this stub lacks. Missing extras give 0 for
 * the id and action type and null for the strings.
 */
public class XGPushShowedResult {

    private final long msgId;
    private final String title;
    private final String content;
    private final int notificationActionType;
    private final String activity;

    XGPushShowedResult(Intent intent) {
        msgId = intent.getLongExtra(XGPushBaseReceiver.MSG_ID, 0);
        title = intent.getStringExtra(XGPushBaseReceiver.TITLE);
        content = intent.getStringExtra(XGPushBaseReceiver.CONTENT);
        notificationActionType = intent.getIntExtra(XGPushBaseReceiver.NOTIFICATION_ACTION_TYPE, 0);
        activity = intent.getStringExtra(XGPushBaseReceiver.ACTIVITY);
    }

    public long getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getNotificationActionType() {
        return notificationActionType;
    }

    public String getActivity() {
        return activity;
    }

    @Override
    public String toString() {
        return "XGPushShowedResult[msgId=" + msgId + ", title=" + title + ", content=" + content + "]";
    }
}
