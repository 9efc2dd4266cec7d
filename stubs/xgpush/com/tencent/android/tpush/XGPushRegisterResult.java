/*
 * Stand-in for Tencent XG push's XGPushRegisterResult (com.tencent.android.tpush), which no
 * registry serves: the device token of a registration.
 */
package com.tencent.android.tpush;

public class XGPushRegisterResult {

    private final String token;

    XGPushRegisterResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "XGPushRegisterResult[token=" + token + "]";
    }
}
