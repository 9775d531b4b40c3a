// Stand-in for the IoT credential manager: turns the OpenAccount session into an IoT token (the
// session's auth code, which the stand-in cloud accepts on its IoT door) and an IoT identity.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.content.Context;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;
import com.alibaba.sdk.android.openaccount.model.OpenAccountSession;
import com.aliyun.iot.aep.sdk.credential.data.IoTCredentialData;

public class IoTCredentialManageImpl {
    private static IoTCredentialManageImpl instance;
    private IoTCredentialData data;

    public static synchronized IoTCredentialManageImpl getInstance(Context context) {
        if (instance == null) instance = new IoTCredentialManageImpl();
        return instance;
    }

    public void asyncRefreshIoTCredential(IoTCredentialListener listener) {
        OpenAccountSession session = OpenAccountSDK.getService(OpenAccountService.class).getSession();
        if (session == null) {
            listener.onRefreshIoTCredentialFailed(new IoTCredentialManageError(2, "no account session"));
            return;
        }
        data = new IoTCredentialData(session.getAuthCode(), "iot-" + session.getUserId());
        listener.onRefreshIoTCredentialSuccess(data);
    }

    public IoTCredentialData getIoTCredential() {
        return data;
    }

    public String getIoTIdentity() {
        return data == null ? "" : data.identity;
    }

    public void clearIoTTokenInfo() {
        data = null;
    }
}
