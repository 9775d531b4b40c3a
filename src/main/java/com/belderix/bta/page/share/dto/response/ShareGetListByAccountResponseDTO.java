/*
 * Holds only the device list of a reply; a parser fills it through setData, and a reply without
 * data leaves getData returning null.
 */
package com.belderix.bta.page.share.dto.response;

import com.belderix.bta.page.share.pojo.ShareDevice;

import java.util.List;

/**
 * One page of /living/device/query.
 */
public class ShareGetListByAccountResponseDTO {
    private List<ShareDevice> data;

    public List<ShareDevice> getData() {
        return data;
    }

    public void setData(List<ShareDevice> data) {
        this.data = data;
    }
}
