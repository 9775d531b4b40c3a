package com.belderix.bta.page.message.data;

import java.util.List;

/** A page of device messages as the cloud sends it. */
public class DeviceMessageData {
    public List<DeviceMessageItemData> data;
}
