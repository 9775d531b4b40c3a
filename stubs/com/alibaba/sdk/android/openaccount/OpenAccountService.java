// Stand-in for the OpenAccount account service. The app's cloud issues auth codes of the form
// "<userId>.<nonce>"; a login with such a code opens a session for that user, an empty code fails.
package com.alibaba.sdk.android.openaccount;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.openaccount.callback.LoginCallback;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;

public interface OpenAccountService {
    void authCodeLogin(Context context, String authCode, LoginCallback callback);

    OpenAccountSession getSession();

    void logout();

    class Impl implements OpenAccountService {
        private OpenAccountSession session;

        @Override
        public void authCodeLogin(Context context, String authCode, LoginCallback callback) {
            // Answers before authCodeLogin returns; the real service logs in over the network and
            // answers later.
            if (TextUtils.isEmpty(authCode)) {
                callback.onFailure(10019, "auth code is empty");
                return;
            }
            int dot = authCode.indexOf('.');
            session = new OpenAccountSession(dot > 0 ? authCode.substring(0, dot) : authCode, authCode);
            callback.onSuccess(session);
        }

        @Override
        public OpenAccountSession getSession() {
            return session;
        }

        @Override
        public void logout() {
            session = null;
        }
    }
}
