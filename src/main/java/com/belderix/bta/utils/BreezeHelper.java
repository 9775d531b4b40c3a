/*
 * One eagerly made instance answers whether the phone's Bluetooth adapter is on. It asks the
 * system service again on every call, so a switch made in settings shows up at once.
 */
package com.belderix.bta.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.aliyun.iot.aep.sdk.framework.AApplication;

/**
 * The phone's Bluetooth, which the mesh connection needs.
 */
public class BreezeHelper {
    private static final BreezeHelper INSTANCE = new BreezeHelper();

    public static BreezeHelper getInstance() {
        return INSTANCE;
    }

    /** True when the Bluetooth adapter is on. */
    public boolean breezrIsEnable() {
        BluetoothManager manager = (BluetoothManager) AApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        // A device without Bluetooth has no manager or no adapter, and both null cases end in
        // false rather than a crash.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
