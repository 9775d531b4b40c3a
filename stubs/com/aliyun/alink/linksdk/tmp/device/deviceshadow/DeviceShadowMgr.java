// Stand-in for the device SDK's shadow manager: there are no devices on the line, so a refresh of
// a device's shadow answers at once with the device and the options asked for.
package com.aliyun.alink.linksdk.tmp.device.deviceshadow;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.tmp.data.deviceshadow.UpdateParam;
import com.aliyun.alink.linksdk.tmp.listener.IProcessListener;
import com.aliyun.alink.linksdk.tmp.utils.ErrorInfo;

public class DeviceShadowMgr {
    private static final DeviceShadowMgr INSTANCE = new DeviceShadowMgr();

    public static DeviceShadowMgr getInstance() {
        return INSTANCE;
    }

    public void refreshDeviceShadow(String iotId, UpdateParam param, IProcessListener listener) {
        if (TextUtils.isEmpty(iotId) || param == null) {
            listener.onFail(new ErrorInfo(-1, "no device"));
        } else {
            listener.onSuccess(iotId + " " + param.updateType);
        }
    }
}
