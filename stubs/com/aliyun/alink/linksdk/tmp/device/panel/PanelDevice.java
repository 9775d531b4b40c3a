// Stand-in for the device SDK's panel device: there are no devices on the line, so caching the
// properties answers at once with the device and the channel asked for.
package com.aliyun.alink.linksdk.tmp.device.panel;

import com.aliyun.alink.linksdk.tmp.device.panel.data.PanelMethodExtraData;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;

public class PanelDevice {
    private final String iotId;

    public PanelDevice(String iotId) {
        this.iotId = iotId;
    }

    public void cacheProperties(IPanelCallback callback, PanelMethodExtraData extra) {
        callback.onComplete(iotId != null, iotId + " " + (extra == null ? null : extra.channelStrategy));
    }
}
