/*
 * Carries the new device's iotID, which stays null unless the poster sets it.
 */
package com.belderix.bta.event;

/**
 * A device was added to the account: the device lists load again.
 */
public class RefreshMyDeviceEvent {
    private String iotID;

    public String getIotID() {
        return iotID;
    }

    public void setIotID(String iotID) {
        this.iotID = iotID;
    }
}
