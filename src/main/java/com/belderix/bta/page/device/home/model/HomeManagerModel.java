/*
 * Builds a request parameter map for each home operation and passes it to BaseApiClient.send with
 * an API path and version. Nothing is returned: each result reaches the caller only through the
 * ApiDataCallBack it passed in. The only state is the lazily created shared instance, so callers
 * use getInstance and may call the methods in any order. Each call builds its own HashMap, so
 * parameters never carry over between requests.
 */
package com.belderix.bta.page.device.home.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.belderix.bta.base.ApiDataCallBack;
import com.belderix.bta.network.BaseApiClient;

import java.util.HashMap;
import java.util.Map;

public class HomeManagerModel implements IHomeManagerModel {

    /**
     * Shared instance; null until the first getInstance call creates it.
     */
    private static HomeManagerModel homeManagerModel;

    public static HomeManagerModel getInstance() {

        // Created on the first call; every later call returns that same object.
        if (homeManagerModel == null) {
            homeManagerModel = new HomeManagerModel();
        }
        return homeManagerModel;
    }

    @Override
    public void getHomeListData(ApiDataCallBack callBack) {
        // The home list always asks for the first page of 10 items; callers cannot choose another
        // page.
        Map<String, Object> infoData = new HashMap<>();

        infoData.put("pageNo", 1);
        infoData.put("pageSize", 10);

        BaseApiClient.send("/living/home/query", "1.0.0", infoData, callBack);
    }

    @Override
    public void userProfileUpdate(String homeId, ApiDataCallBack callBack) {
        Map<String, Object> infoData = new HashMap<>();

        infoData.put("homeId", homeId);

        // Per the interface, this switches the user's current home to homeId.
        BaseApiClient.send("/living/home/current/update", "1.0.0", infoData, callBack);
    }

    @Override
    public void userHomeDeviceQuery(String homeId, int pageNo, int pageSize, ApiDataCallBack callBack) {
        Map<String, Object> infoData = new HashMap<>();

        infoData.put("homeId", homeId);
        infoData.put("pageNo", pageNo);
        infoData.put("pageSize", pageSize);
        // Every device query asks for the same three switch property identifiers, parsed into a
        // JSON array so they are sent as a list rather than as one string.
        infoData.put("propertyIdentifiers", JSONObject.parseArray("[\"LightSwitch\",\"PowerSwitch\",\"WorkSwitch\"]"));

        BaseApiClient.send("/living/home/element/query", "1.0.0", infoData, callBack);
    }

    @Override
    public void userHomeDeviceReorder(String homeId, String elementId, int targetOrder, ApiDataCallBack callBack) {

        Map<String, Object> infoData = new HashMap<>();

        infoData.put("homeId", homeId);
        infoData.put("elementId", elementId);
        infoData.put("targetOrder", targetOrder);

        BaseApiClient.send("/living/home/element/reorder", "1.0.0", infoData, callBack);
    }

    @Override
    public void userhomeWeatherCurrentGet(String locationId, ApiDataCallBack callBack) {

        Map<String, Object> infoData = new HashMap<>();

        infoData.put("locationId", locationId);

        BaseApiClient.send("living/weather/current/get", "1.0.0", infoData, callBack);
    }

    @Override
    public void addHomeInfo(String homeName, ApiDataCallBack apiDataCallBack) {

        Map<String, Object> infoData = new HashMap<>();

        infoData.put("name", homeName);

        // Home creation uses API version 1.1.0, while the other calls here use 1.0.0.
        BaseApiClient.send("/living/home/create", "1.1.0", infoData, apiDataCallBack);
    }

    @Override
    public void updateHomeName(String homeId, String newHomeName, String locationId, ApiDataCallBack apiDataCallBack) {

        Map<String, Object> infoData = new HashMap<>();

        infoData.put("homeId", homeId);
        infoData.put("name", newHomeName);

        // locationId is optional: TextUtils.isEmpty treats both null and "" as absent, and then
        // the key is left out of the request. For example, ("h1", "Home", null) sends only homeId
        // and name.
        if (!TextUtils.isEmpty(locationId)) {
            infoData.put("locationId", locationId);
        }

        BaseApiClient.send("/living/home/update", "1.0.0", infoData, apiDataCallBack);
    }

    @Override
    public void updateHomeLocation(String homeId, String locationId, String province, String city, String district, String address, String detail, ApiDataCallBack apiDataCallBack) {
        Map<String, Object> infoData = new HashMap<>();

        infoData.put("homeId", homeId);
        // Uses the same /living/home/update endpoint and version as updateHomeName.
        infoData.put("locationId", locationId);

        BaseApiClient.send("/living/home/update", "1.0.0", infoData, apiDataCallBack);
    }

    @Override
    public void getHomeDetailInfo(String homeId, ApiDataCallBack apiDataCallBack) {

        Map<String, Object> infoData = new HashMap<>();
        infoData.put("homeId", homeId);
        BaseApiClient.send("/living/home/get", "1.0.0", infoData, apiDataCallBack);
    }


    @Override
    public void deleteHomeData(String homeId, ApiDataCallBack callBack) {

        Map<String, Object> infoData = new HashMap<>();
        infoData.put("homeId", homeId);
        BaseApiClient.send("/living/home/delete", "1.0.0", infoData, callBack);
    }


}
