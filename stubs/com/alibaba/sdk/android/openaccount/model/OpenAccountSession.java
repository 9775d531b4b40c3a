// Stand-in for an OpenAccount session: the user and the auth code it was opened with.
package com.alibaba.sdk.android.openaccount.model;

public class OpenAccountSession {
    private final String userId;
    private final String authCode;

    public OpenAccountSession(String userId, String authCode) {
        this.userId = userId;
        this.authCode = authCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getAuthCode() {
        return authCode;
    }
}
