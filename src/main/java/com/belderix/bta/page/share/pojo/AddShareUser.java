/*
 * Carries just the iotId that ShareAddShareUserViewHolder passes on when the row is tapped.
 */
package com.belderix.bta.page.share.pojo;

/**
 * The last row of a device's user list: opens sharing of that device.
 */
public class AddShareUser {
    private String iotId;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }
}
