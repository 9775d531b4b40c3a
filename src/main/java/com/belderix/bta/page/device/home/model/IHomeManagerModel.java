/*
 * Declares the home-management operations of the model layer: add, list, switch, detail and delete
 * homes; query and reorder a home's devices; rename or relocate a home; and fetch current weather.
 * Every method is asynchronous, returns nothing, and reports its outcome only through the
 * ApiDataCallBack it receives. HomeManagerModel implements each method as a single server API
 * call.
 */
package com.belderix.bta.page.device.home.model;

import com.belderix.bta.base.ApiDataCallBack;

public interface IHomeManagerModel {

    /**
     * 添加家庭
     *
     * @param homeName
     * @param apiDataCallBack
     */
    void addHomeInfo(String homeName, ApiDataCallBack apiDataCallBack);


    /**
     * 获取家庭列表数据
     */
    void getHomeListData(ApiDataCallBack callBack);


    /**
     * 用户切换家
     *
     * @param homeId
     * @param callBack
     */
    void userProfileUpdate(String homeId, ApiDataCallBack callBack);

    /**
     * 查询家中的设备列表
     *
     * @param callBack
     */
    void userHomeDeviceQuery(String homeId, int pageNo, int pageSize, ApiDataCallBack callBack);


    /**
     * 用户排序
     *
     * @param homeId     家id
     * @param elementID
     * @param targetOrder 索引 0 - ...
     * @param callBack
     */
    void userHomeDeviceReorder(String homeId, String elementID, int targetOrder, ApiDataCallBack callBack);


    /**
     * 请求天气数据
     *
     * @param locationId
     */
    void userhomeWeatherCurrentGet(String locationId, ApiDataCallBack callBack);

    /**
     * 更新家名称
     *
     * @param newHomeName
     * @param apiDataCallBack
     */
    void updateHomeName(String homeId, String newHomeName, String locationId, ApiDataCallBack apiDataCallBack);

    /**
     * 更新家的位置
     */
    void updateHomeLocation(String homeId, String locationId, String province, String city, String district, String address, String detail, ApiDataCallBack apiDataCallBack);

    /**
     * 获取家庭详情
     */
    void getHomeDetailInfo(String homeId, ApiDataCallBack apiDataCallBack);


    /**
     * 删除家庭
     */
    void deleteHomeData(String homeId,ApiDataCallBack apiDataCallBack);




}
