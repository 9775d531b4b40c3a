// Stand-in for the device SDK's device manager: it keeps no device data here, so there is nothing to clear.
package com.aliyun.alink.linksdk.tmp.api;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public void clearBasicDataList() {
    }
}
