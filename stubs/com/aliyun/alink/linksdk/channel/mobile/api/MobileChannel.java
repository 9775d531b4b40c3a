// Stand-in for the IoT mobile channel: binds the channel to an account token, refuses an empty one.
package com.aliyun.alink.linksdk.channel.mobile.api;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;

public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private String boundToken;

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void bindAccount(String iotToken, IMobileRequestListener listener) {
        // Answers before returning; the IoT SDK binds over its network channel and answers later.
        if (TextUtils.isEmpty(iotToken)) {
            listener.onFailure(new AError(4201, "iotToken is empty"));
            return;
        }
        boundToken = iotToken;
        listener.onSuccess(iotToken);
    }

    public void unBindAccount(IMobileRequestListener listener) {
        String token = boundToken;
        boundToken = null;
        if (listener != null) listener.onSuccess(token);
    }

    public String getBoundToken() {
        return boundToken;
    }
}
