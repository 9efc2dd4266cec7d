/*
 * Stand-in for Tencent XG push's XGPushTextMessage (com.tencent.android.tpush), which no registry
 * serves: a message passed through to the app.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushTextMessage {

    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(Intent intent) {
        title = intent.getStringExtra(XGPushBaseReceiver.TITLE);
        content = intent.getStringExtra(XGPushBaseReceiver.CONTENT);
        customContent = intent.getStringExtra(XGPushBaseReceiver.CUSTOM_CONTENT);
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushTextMessage[title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
    }
}
