// Stand-in for the device-center SDK's kinds of device discovery.
package com.aliyun.alink.business.devicecenter.api.discovery;

public enum DiscoveryType {
    CLOUD_ENROLLEE_DEVICE, SOFT_AP_DEVICE, LOCAL_ONLINE_DEVICE, BLE_ENROLLEE_DEVICE
}
