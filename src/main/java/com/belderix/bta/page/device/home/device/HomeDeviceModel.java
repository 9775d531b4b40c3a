/*
 * Builds the filter map for one page of devices and sends it through BaseApiClient; the answer
 * goes straight to the caller's callback.
 */
package com.belderix.bta.page.device.home.device;

import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * The devices bound to the account, through the IoT API.
 */
public class HomeDeviceModel {

    private static HomeDeviceModel homeDeviceModel;

    /**
     * Created on first call and reused afterwards.
     */
    public static HomeDeviceModel getInstance() {
        if (homeDeviceModel == null) {
            homeDeviceModel = new HomeDeviceModel();
        }
        return homeDeviceModel;
    }

    /**
     * One page of devices: ownership "SHARED" keeps those shared with the account, "OWNED" its own,
     * null both; the other filters apply when given. The answer carries total and data.
     */
    public void userDevcieQuery(String homeId, String ownership, String roomId, String productKey, String nodeType,
                                int pageNo, int pageSize, ApiDataCallBack callBack) {
        // pageNo and pageSize are always sent; the other filters only when non-null, so null means
        // no filter while an empty string is still sent.
        Map<String, Object> infoData = new HashMap<>();
        infoData.put("pageNo", pageNo);
        infoData.put("pageSize", pageSize);
        // Any ownership other than "SHARED" sends owned=1, e.g. "OWNED" gives 1 and "SHARED" gives
        // 0.
        if (ownership != null) infoData.put("owned", "SHARED".equals(ownership) ? 0 : 1);
        if (homeId != null) infoData.put("homeId", homeId);
        if (roomId != null) infoData.put("roomId", roomId);
        if (productKey != null) infoData.put("productKey", productKey);
        if (nodeType != null) infoData.put("nodeType", nodeType);

        BaseApiClient.send("/uc/listBindingByAccount", "1.0.8", infoData, callBack);
    }
}
