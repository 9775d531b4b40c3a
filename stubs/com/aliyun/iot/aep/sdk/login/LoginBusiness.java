// Stand-in for the IoT login business: logging out closes the OpenAccount session.
package com.aliyun.iot.aep.sdk.login;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.OpenAccountService;

public class LoginBusiness {
    public static void logout(ILogoutCallback callback) {
        OpenAccountSDK.getService(OpenAccountService.class).logout();
        if (callback != null) callback.onLogoutSuccess();
    }
}
