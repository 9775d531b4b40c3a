package com.belderix.bta.component.find;

import android.content.Context;

import com.aliyun.alink.business.devicecenter.api.discovery.DiscoveryType;

import java.util.EnumSet;

import belderix.sdk.ilop.belderix_component.utils.MeshSDK;
import qk.sdk.mesh.meshsdk.MeshHelper;

/**
 * Looks for devices nearby.
 */
public class DeviceFindBusiness {

    public void startOtherDeviceScan(Context context, EnumSet<DiscoveryType> types) {
        if (types.contains(DiscoveryType.BLE_ENROLLEE_DEVICE)) MeshHelper.startScan();
    }

    public void stopScan(Context context) {
        MeshSDK.INSTANCE.stopScan();
    }
}
