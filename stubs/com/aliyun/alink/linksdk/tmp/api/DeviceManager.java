// Stand-in for the device SDK's device manager: keeps the basic data of the devices it knows.
package com.aliyun.alink.linksdk.tmp.api;

import java.util.ArrayList;
import java.util.List;

public class DeviceManager {
    private static final DeviceManager INSTANCE = new DeviceManager();
    private final List<Object> basicDataList = new ArrayList<>();

    public static DeviceManager getInstance() {
        return INSTANCE;
    }

    public List<Object> getBasicDataList() {
        return basicDataList;
    }

    public void clearBasicDataList() {
        basicDataList.clear();
    }
}
