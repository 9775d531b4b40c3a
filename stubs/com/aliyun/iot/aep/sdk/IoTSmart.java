// Stand-in for the IoT app SDK's entry: keeps the country (region domain) the IoT services use;
// an empty domain is refused.
package com.aliyun.iot.aep.sdk;

import android.text.TextUtils;

public class IoTSmart {
    private static String country = "";

    public static void setCountry(String domain, ICountrySetCallBack callBack) {
        boolean ok = !TextUtils.isEmpty(domain);
        if (ok) country = domain;
        if (callBack != null) callBack.onCountrySet(ok);
    }

    public static String getCountry() {
        return country;
    }

    public interface ICountrySetCallBack {
        void onCountrySet(boolean success);
    }
}
