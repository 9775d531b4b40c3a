/*
 * DeviceFindBusiness answers each product query through one of these, and the failure message may
 * be null.
 */
package com.belderix.bta.component.find;

import com.belderix.bta.data.find.DistributionData;

/** The provisioning data of a scanned or picked product, or why there is none. */
public interface ScanQRCodeCallBack {
    void onScanQRCodeFilterSuccess(DistributionData data);

    void onScanQRCodeFilterFail(String msg);
}
